/*
 * Shows a one-to-one chat with a single account. It loads the conversation's history into a
 * pull-to-refresh list and draws each message with a layout chosen by direction (sent or received)
 * and content type (text or image). The presenter does the loading and sending, and its results
 * come back through the FriendChatView callbacks, which change the shared messages list and then
 * tell the list widget which positions moved. Input from the host FriendChatActivity (data
 * strings, images, incoming messages, resets) arrives through ChatInputCallback, which is
 * registered in initViews. Text starting with the remote-control markers is shown as a status
 * prompt, and taps on it are handed to the ChatActionListener.
 */
package com.belnofen.tais.ui.friend;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlJPushImMessage;
import com.belnofen.tais.ui.BrowserViewPagerActivity;
import com.belnofen.tais.view.MyCircleSeekBar;
import com.belnofen.tais.view.smartimage.SmartImageView;
import com.briravio.guoguo.babylib.adapter.recycler.AdapterViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseFragment;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listener.SafeClickListener;

import friend.presenter.FriendChatPresenter;

import friend.view.FriendChatView;

import loading.LoadingHelper;

import util.Dimens;
import util.EditTextUtil;
import util.ToastUtil;

/**
 * The fragment is its own text watcher and click listener, so the send/option button swap and both
 * button taps all run through afterTextChanged and onClick.
 */
public class FriendChatHandleFragment extends MVPBaseFragment<FriendChatPresenter> implements
        FriendChatView, TextWatcher, View.OnClickListener {

    private MyRecyclerView<Message> recyclerView;
    private EditText inputEditText;
    private ImageButton optionButton;
    private TextView sendButton;
    /**
     * Peer account read from the _ACCOUNT argument, also passed on to the image browser so it can
     * open the same chat.
     */
    private String account;
    /**
     * The single conversation with account, fetched or created in initViews; every history load
     * and every send goes through it.
     */
    private Conversation conversation;
    /**
     * Set through setChatListener. Every use except the focus handler calls it without a null
     * check, so it has to be set before those paths run.
     */
    private ChatActionListener listener;
    /**
     * The adapter and the list widget hold this same list instance, so each change here must be
     * followed by a notify, onItemInserted or refreshItem call for the screen to match.
     */
    private List<Message> messages = new ArrayList<>();
    private MyRecyclerAdapter<Message> messageAdapter;

    /**
     * Opens the browser at the tapped message and hands it the ids of all image messages loaded so
     * far, in list order, so it can page between them.
     */
    private void openImageBrowser(Message message) {
        Intent intent = new Intent(getContext(), BrowserViewPagerActivity.class);
        intent.putExtra("_ACCOUNT", this.account);
        intent.putExtra("_MSG_ID", message.getId());
        intent.putIntegerArrayListExtra("_MSG_IDS", getImageMessageIds());
        startActivity(intent);
    }

    /**
     * Keeps list order and skips text messages, so with no images loaded the result is an empty
     * list.
     */
    private ArrayList<Integer> getImageMessageIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Message msg : messages) {
            if (msg.getContentType() == ContentType.image) {
                ids.add(msg.getId());
            }
        }
        return ids;
    }

    /**
     * Each row's view type is the layout id itself, picked from direction and content type, and
     * convert switches on the same two values to choose a bind method. For example, a sent image
     * gets _item_activity_friend_chat_photo_sender and is bound by bindSendImage, so both switches
     * have to change together when a content type is added.
     */
    private void initMessageAdapter() {
        messageAdapter = new MyRecyclerAdapter<Message>(getContext(), R.layout._item_activity_friend_chat_text_receiver, messages) {
            @Override
            public void convert(AdapterViewHolder holder, final Message message, int position) {
                switch (message.getDirect()) {
                    case receive: {
                        switch (message.getContentType()) {
                            case text: {
                                bindReceiveText(holder, message, position);
                                break;
                            }
                            case image: {
                                bindReceiveImage(holder, message, position);
                                break;
                            }
                        }
                        break;
                    }
                    case send: {
                        switch (message.getContentType()) {
                            case text: {
                                bindSendText(holder, message, position);
                                break;
                            }
                            case image: {
                                bindSendImage(holder, message, position);
                                break;
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                Message msg = messages.get(position);
                switch (msg.getDirect()) {
                    case receive: {
                        switch (msg.getContentType()) {
                            case text:
                                return R.layout._item_activity_friend_chat_text_receiver;
                            case image:
                                return R.layout._item_activity_friend_chat_photo_receiver;
                        }
                        break;
                    }
                    case send: {
                        switch (msg.getContentType()) {
                            case text:
                                return R.layout._item_activity_friend_chat_text_sender;
                            case image:
                                return R.layout._item_activity_friend_chat_photo_sender;
                        }
                        break;
                    }
                }
                // Any other direction or content type gets 0, and convert binds nothing for it.
                return 0;
            }
        };
    }

    /**
     * Both buttons go to onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        optionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * Puts the row into its in-progress look straight away, before the presenter reports back; the
     * presenter's later result updates the row through position.
     */
    private void resendImageMessage(MyCircleSeekBar statusBar, ImageView errorView, Message message, int position, View v) {
        statusBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        presenter.resendImage(message, position);
    }

    /**
     * Which page to fetch is up to the presenter; this fragment only tracks pageState, and
     * onHistoryLoaded reads it to choose between replacing and appending.
     */
    private void loadMessages() {
        presenter.loadHistory(conversation);
    }

    /**
     * When pageState has reached pageStyle, no request is made, so both loading indicators are
     * stopped here because no result callback will come to stop them. Otherwise the page goes up
     * first, e.g. from 1 to 2, and the next history result is appended rather than replacing the
     * list.
     */
    private void loadNextPage() {
        if (pageState >= pageStyle) {
            ToastUtil.show(R.string.load_complete);
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        } else {
            pageState++;
            loadMessages();
        }
    }

    /**
     * Setting page 1 makes the next onHistoryLoaded clear the list before adding the result.
     */
    private void refreshMessages() {
        pageState = 1;
        loadMessages();
    }

    /**
     * Lists with fewer than two messages are not scrolled at all.
     */
    private void scrollToPosition(int position) {
        if (messages.size() < 2) return;
        recyclerView.scrollToPosition(position);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0 - Dimens.getDimensionPixelSize(R.dimen.dp_20));
    }

    /**
     * The local thumbnail is loaded only when the status is receive_success. While receiving, only
     * the progress ring is shown, and a failed receive shows the placeholder image.
     */
    private void bindReceiveImage(AdapterViewHolder holder, final Message message, int position) {
        ImageContent imageContent = (ImageContent) message.getContent();
        final String thumbnailPath = imageContent.getLocalThumbnailPath();
        SmartImageView imageView = (SmartImageView) holder.getView(R.id.sivContent);
        imageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openImageBrowser(message);
            }
        });

        MyCircleSeekBar statusBar = (MyCircleSeekBar) holder.getView(R.id.msbStatus);
        switch (message.getStatus()) {
            case receive_success: {
                imageView.loadImage(thumbnailPath, R.drawable.ic_no_pic_found, R.drawable.ic_no_pic_found);
                statusBar.setVisibility(View.GONE);
                break;
            }
            case receive_going: {
                statusBar.setVisibility(View.VISIBLE);
                break;
            }
            case receive_fail: {
                imageView.setImageResource(R.drawable.ic_no_pic_found);
                statusBar.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Text equal to //request_tele_ctrl or starting with //tele_data_ is a marker. Its raw text is
     * replaced by a red prompt, and a tap hands the message to the listener.
     */
    private void bindReceiveText(AdapterViewHolder holder, final Message message, int position) {
        TextContent textContent = (TextContent) message.getContent();
        final String text  = textContent.getText();
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        ProgressBar statusView = (ProgressBar) holder.getView(R.id.pbStatus);

        if (TextUtils.equals(text, "//request_tele_ctrl")) {
            tvContent.setTextColor(Dimens.getColor(R.color.red));
            tvContent.setText(R.string.opposite_apply_remote_control_click_2_handle);
            tvContent.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    listener.acceptRemoteControl(message);
                }
            });
        } else if (text.startsWith("//tele_data_")) {
            tvContent.setTextColor(Color.RED);
            tvContent.setText(R.string.receive_one_wave_data_click_2_play);
            tvContent.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    listener.playTeleData(message);
                }
            });
        } else {
            tvContent.setTextColor(getResources().getColor(R.color.gray3));
            tvContent.setText(text);
            // Rows are reused, so the click listener is cleared here; without this, a plain
            // message could keep a marker's tap action from an earlier row.
            tvContent.setOnClickListener(null);
        }
        // Only receive_success hides the spinner; every other status leaves it as it was.
        switch (message.getStatus()) {
            case receive_success:
                statusView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Every status reloads the local thumbnail and sets the ring and error icon visibility;
     * created also resets the ring's progress to 0.
     */
    private void bindSendImage(AdapterViewHolder holder, final Message message, final int position) {
        final MyCircleSeekBar statusBar = (MyCircleSeekBar) holder.getView(R.id.msbStatus);
        final ImageView errorView = (ImageView) holder.getView(R.id.ivSendMsgError);
        final SmartImageView imageView = (SmartImageView) holder.getView(R.id.sivContent);
        imageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openImageBrowser(message);
            }
        });
        ImageContent imageContent = (ImageContent) message.getContent();
        String imagePath = imageContent.getLocalThumbnailPath();
        ToastUtil.d("showSendImageMsgItemView imagePath:%s", imagePath);
        switch (message.getStatus()) {
            case created: {
                statusBar.setVisibility(View.VISIBLE);
                statusBar.updateProgress(0, true);
                errorView.setVisibility(View.GONE);
                imageView.setImageUrl(imagePath);
                break;
            }
            case send_going: {
                statusBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                imageView.setImageUrl(imagePath);
                break;
            }
            // The retry tap captures this row's position, which becomes wrong if the list shifts
            // before the tap.
            case send_fail: {
                statusBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                imageView.setImageUrl(imagePath);
                errorView.setOnClickListener(v -> resendImageMessage(statusBar, errorView, message, position, v));
                break;
            }
            case send_success: {
                statusBar.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                imageView.setImageUrl(imagePath);
                break;
            }
        }
    }

    /**
     * Sent markers show a yellow status line in place of their raw text and have no tap action.
     */
    private void bindSendText(final AdapterViewHolder holder, final Message message, final int position) {
        TextContent textContent = (TextContent) message.getContent();
        String text = textContent.getText();
        TextView textView = (TextView) holder.getView(R.id.tvContent);

        if (TextUtils.equals(text, "//request_tele_ctrl")) {
            textView.setTextColor(Dimens.getColor(R.color.yellow));
            textView.setText(R.string.wait_opposite_accept_remote_control);
        } else if (text.startsWith("//tele_data_")) {
            textView.setTextColor(Dimens.getColor(R.color.yellow));
            textView.setText(R.string.send_opposite_wave_data);
        } else {
            textView.setTextColor(Dimens.getColor(R.color.white));
            textView.setText(text);
        }
        // created and send_going share the in-progress look. send_fail adds a retry tap that
        // switches the row back to in-progress and asks the presenter to resend at this row's
        // position.
        switch (message.getStatus()) {
            case created:
            case send_going: {
                holder.setVisible(R.id.pbStatus, true);
                holder.setVisible(R.id.ivSendMsgError, false);
                break;
            }
            case send_success: {
                holder.setVisible(R.id.pbStatus, false);
                holder.setVisible(R.id.ivSendMsgError, false);
                break;
            }
            case send_fail: {
                holder.setVisible(R.id.pbStatus, false);
                holder.setVisible(R.id.ivSendMsgError, true);
                holder.setOnClickListener2(R.id.ivSendMsgError, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        holder.setVisible(R.id.pbStatus, true);
                        holder.setVisible(R.id.ivSendMsgError, false);
                        presenter.resendText(message, position);
                    }
                });
                break;
            }
        }
    }

    /**
     * The loading indicators are stopped first, whatever the code is.
     */
    @Override
    public void onPushMessageResult(MdlBaseHttpResp<MdlJPushImMessage> response) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // 666666 appends a new message, 0 replaces the message at Data.position
        if (FriendChatPresenter.SENDING == response.Code) {
            // The SENDING result appends the new message so it shows while it is being sent, and
            // the later code 0 result overwrites that same slot.
            messages.add(response.Data.message);
            recyclerView.onItemInserted(messages, messages.size() - 1);
            scrollToPosition(messages.size() - 1);
        } else if (response.Code == 0) {
            int position = response.Data.position;
            // Data.position must still be a valid index into messages; otherwise List.set throws
            // IndexOutOfBoundsException.
            messages.set(position, response.Data.message);
            recyclerView.refreshItem(position);
        }
    }

    /**
     * With code 0, Data is an index already in messages. This method only notifies and scrolls the
     * list widget there and leaves messages unchanged.
     */
    @Override
    public void onIndexLoaded(MdlBaseHttpResp<Integer> response) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (response.Code == 0) {
            recyclerView.onItemInserted(messages, response.Data);
            scrollToPosition(response.Data);
        }
    }

    @Override
    public void onHistoryLoaded(MdlBaseHttpResp<List<Message>> response) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        if (response.Code == 0) {
            if (!response.Data.isEmpty()) {
                // The list is cleared only when page 1 brings data, so a refresh that returns
                // nothing keeps the old messages. Pages after the first are appended at the end.
                if (pageState == 1) messages.clear();
                messages.addAll(response.Data);
                // Notifies the whole list because a page either replaces or extends it in bulk,
                // then scrolls to the newest message.
                messageAdapter.notifyDataSetChanged();
                scrollToPosition(messages.size() - 1);
            }
        }
    }

    @Override
    protected FriendChatPresenter createPresenter() {
        return new FriendChatPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_chat_handle;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    /**
     * initViews calls listener.onChatUnavailable when no conversation can be had, so the listener
     * has to be set before the view is built.
     */
    public void setChatListener(ChatActionListener chatListener) {
        this.listener = chatListener;
    }

    /**
     * After stopping the indicators, a null response ends here. For any other response,
     * Data.message is read for the log before the code is checked.
     */
    @Override
    public void onTextSendResult(MdlBaseHttpResp<MdlJPushImMessage> response) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        if (response == null) return;

        ToastUtil.d("文本消息发送的情况：%s", response.Data.message.toJson());
        // 666666 appends a new message, 0 replaces the message at Data.position
        if (FriendChatPresenter.SENDING == response.Code) {
            // Worked example: with 5 messages loaded, onClick passes 5 as the position, the
            // SENDING result appends at index 5, and the code 0 result later replaces index 5.
            messages.add(response.Data.message);
            recyclerView.onItemInserted(messages, messages.size() - 1);
            scrollToPosition(messages.size() - 1);
        } else if (response.Code == 0) {
            int position = response.Data.position;
            messages.set(position, response.Data.message);
            recyclerView.refreshItem(position);
        }
    }

    /**
     * Text in the field swaps the option button for the send button. An empty field, such as after
     * onClick clears it following a send, swaps them back.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            optionButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            optionButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handled the same way as onIndexLoaded: messages is left alone and only the widget is told
     * about the index.
     */
    @Override
    public void onIndexUpdated(MdlBaseHttpResp<Integer> response) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        if (response.Code == 0) {
            recyclerView.onItemInserted(messages, response.Data);
            scrollToPosition(response.Data);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSend: {
                // The send button is visible only while the field has text, so the input here is
                // normally not empty.
                String input = EditTextUtil.getText(inputEditText);
                // messages.size() is the slot the new message will take once the SENDING result
                // appends it.
                presenter.sendText(conversation, input, messages.size());
                // Clearing the field runs afterTextChanged, which hides the send button again.
                inputEditText.setText("");
                break;
            }
            case R.id.ibChatOption: {
                // Scrolls this list to its newest message, then asks the listener to do its own
                // scroll to the bottom.
                scrollToPosition(messages.size() - 1);
                listener.scrollToBottom();
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // recyclerView is still null when initViews returned early for lack of a conversation,
        // hence the check before destroying it.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    /**
     * Order matters here. The conversation is resolved first; then the activity gets the input
     * callback and conversation; then views and the adapter are wired; only after that does the
     * first refresh run, so its result finds a list and adapter to update.
     */
    @Override
    protected void initViews(View view) {
        account = getArguments().getString("_ACCOUNT");
        conversation = JMessageClient.getSingleConversation(account);
        // An existing conversation is reused; one is created only when the lookup returns null.
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(account);
        }

        // If neither step gives a conversation, no views are wired and the listener is told the
        // chat cannot be used.
        if (conversation == null) {
            ToastUtil.show(R.string.create_chat_err);
            listener.onChatUnavailable();
            return;
        }
        // The cast requires the host to be FriendChatActivity. The host receives ChatInputCallback
        // so its input panel sends through this fragment's presenter and list.
        FriendChatActivity activity = (FriendChatActivity) getActivity();
        activity.setChatHandler(new ChatInputCallback());
        activity.setConversation(conversation);


        inputEditText = (EditText) findViewById(R.id.etContent);
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (listener != null) listener.onInputFocused();
                }
            }
        });
        optionButton = (ImageButton) findViewById(R.id.ibChatOption);
        sendButton = (TextView) findViewById(R.id.tvSend);

        recyclerView = (MyRecyclerView<Message>) findViewById(R.id.recyclerView);
        // The widget gets the same list instance the adapter is built on in initMessageAdapter.
        recyclerView.setDataList(messages);

        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        initMessageAdapter();
        recyclerView.setAdapter(messageAdapter);
        recyclerView.setPullRefreshEnabled(true);
        // Only pull-to-refresh is on; onLoadMore, and with it loadNextPage, stays inactive while
        // loading more is disabled.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshMessages();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        bindClickListeners();

        // First load, starting from page 1.
        refreshMessages();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void registerEventBus() {
        LoadingHelper.register(this);
    }

    @Override
    public void unregisterEventBus() {
        LoadingHelper.unregister(this);
    }

    /**
     * Callbacks to the host for marker taps, input focus, the option button and failure to open
     * the conversation.
     */
    public interface ChatActionListener {
        void acceptRemoteControl(Message message);

        void playTeleData(Message message);

        void onInputFocused();

        void scrollToBottom();

        void onChatUnavailable();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Entry points the host activity calls into this fragment. Each send passes messages.size() as
     * the future position, as onClick does.
     */
    private class ChatInputCallback implements FriendChatActivity.RemoteChatHandler {

        @Override
        public void sendData(String data) {
            presenter.sendText(conversation, data, messages.size());
        }

        @Override
        public void sendImage(String path) {
            presenter.sendImage(conversation, new File(path), messages.size());
        }

        @Override
        public void onControlRequest(Message message) {
            // Deletes the message only from the stored conversation; messages and the list widget
            // are not changed here.
            conversation.deleteMessage(message.getId());
        }

        @Override
        public void onMessageReceived(Message message) {
            // Appends at the end and notifies just that one new position.
            messages.add(message);
            int position = messages.size() - 1;
            recyclerView.onItemInserted(messages, position);
            scrollToPosition(position);
        }

        @Override
        public void togglePanel() {
            // msgSize is the last index, or -1 for an empty list, in which case nothing scrolls.
            int msgSize = messages.size() - 1;
            if (msgSize > -1) {
                scrollToPosition(msgSize);
            }
        }

        @Override
        public void onRemoteReset() {
            // Only the in-memory list is cleared; the stored conversation is not touched here.
            messages.clear();
            messageAdapter.notifyDataSetChanged();
        }
    }
}
