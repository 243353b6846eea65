/*
 * Full-screen pager for the image messages of one single conversation. The launching intent
 * supplies the conversation's account, the ids of the messages to page through, the message to
 * open first and a handle position. loadImagePaths turns the ids into local file paths, preferring
 * the original image and falling back to the thumbnail, and the inner adapter decodes one
 * PhotoView per page from those paths. When a selected page's original isn't on disk,
 * loadOriginalImage downloads it and writes the new path into imagePaths; notifyDataSetChanged
 * then makes the adapter rebuild only the current page.
 */
package com.belnofen.tais.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import app.BitmapUtils;

import com.belnofen.tais.R;
import com.belnofen.tais.view.photoview.PhotoView;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.widgets.MyViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import util.Dimens;
import util.ToastUtil;

/**
 * 大图浏览器
 */
public class BrowserViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Set in initView only when the intent carries _ACCOUNT; every later message lookup goes
     * through it, so the screen needs that extra.
     */
    private Conversation conversation;
    /**
     * Message behind the page most recently opened or selected; loadOriginalImage always acts on
     * this one.
     */
    private Message currentMessage;
    private MyViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Overwritten by every instantiateItem call, so it refers to the last page built, which can be
     * a neighbour the pager preloads rather than the visible page.
     */
    private PhotoView currentPhotoView;
    /**
     * Id of the message to open first, from the _MSG_ID extra, 0 when absent.
     */
    private int messageId;
    /**
     * Page position from the _HANDLE_POSITION extra; onPageSelected never starts a download for
     * this position.
     */
    private int handlePosition;

    /**
     * 图片地址集合
     */
    private List<String> imagePaths;

    /**
     * 消息id集合
     */
    private List<Integer> messageIds;

    /**
     * The adapter is built before any view exists; it reads imagePaths and viewPager from this
     * activity only when the pager asks for pages, so both must be set by then.
     */
    public BrowserViewPagerActivity() {
        imagePaths = new ArrayList<>();
        messageIds = new ArrayList<>();
        pagerAdapter = new BrowserPagerAdapter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser_view_pager;
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.img_browser_viewpager);
        viewPager.setPageMargin(Dimens.getDimenPixels(R.dimen.dp_10));

        messageId = getIntent().getIntExtra("_MSG_ID", 0);
        String accountWith = getIntent().getStringExtra("_ACCOUNT");
        if (accountWith != null) {
            conversation = JMessageClient.getSingleConversation(accountWith);
        }

        handlePosition = getIntent().getIntExtra("_HANDLE_POSITION", 0);

        // Paths must be loaded before the adapter is attached, because getCount is taken from
        // imagePaths.size().
        loadImagePaths();

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        showCurrentMessage();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // messageIds and imagePaths share page positions, so the selected page's message is looked
        // up by the id at the same index.
        currentMessage = conversation.getMessage(messageIds.get(position));
        ImageContent imageContent = (ImageContent) currentMessage.getContent();
        String path = imageContent.getLocalPath();
        // A page whose original has no local path is downloaded, except at the handle position.
        // Example: position 2 with handlePosition 0 and no local path starts a download; position
        // 0 in the same case falls through and shows the thumbnail.
        if (TextUtils.isEmpty(path) && position != handlePosition) {
            loadOriginalImage();
        } else {
            // A recorded path whose file no longer exists also falls back to the thumbnail, with a
            // toast that the original is lost.
            if (path == null || !new File(path).exists()) {
                path = imageContent.getLocalThumbnailPath();
                ToastUtil.showToast(R.string.original_image_lost);
            }
            imagePaths.set(position, path);
            // Only the page at the pager's current item reports POSITION_NONE, so only that page
            // is rebuilt from the new path.
            pagerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 载入图片的地址
     */
    private void loadImagePaths() {
        // Replaces the list made in the constructor with the ids from the _MSG_IDS extra, which
        // the screen requires; without it the list is null.
        messageIds = getIntent().getIntegerArrayListExtra("_MSG_IDS");
        for (int msgId : messageIds) {
            Message msg = conversation.getMessage(msgId);
            // Non-image messages add no path, so positions stay aligned with messageIds only when
            // every id belongs to an image message.
            if (msg.getContentType().equals(ContentType.image)) {
                ImageContent imageContent = (ImageContent) msg.getContent();
                String path = imageContent.getLocalPath();
                // The original is used while its file is still on disk; otherwise the thumbnail
                // path, which the adapter may still find missing.
                if (!TextUtils.isEmpty(path)&&new File(path).exists()) {
                    imagePaths.add(path);
                } else {
                    imagePaths.add(imageContent.getLocalThumbnailPath());
                }
            }
        }
    }

    /**
     * 加载当前消息
     */
    private void showCurrentMessage() {
        currentMessage = conversation.getMessage(messageId);
        // indexOf gives -1 when _MSG_ID is not among _MSG_IDS.
        int position = messageIds.indexOf(currentMessage.getId());
        ImageContent imageContent = (ImageContent) currentMessage.getContent();
        String localPath = imageContent.getLocalPath();
        // Only the first page downloads here: for a later position, setCurrentItem fires
        // onPageSelected, which handles the download, while page 0 is already current and fires
        // nothing.
        if ((localPath == null || !new File(localPath).exists()) &&
                (messageIds.indexOf(currentMessage.getId()) == 0)) {
            loadOriginalImage();
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * 加载原图
     */
    private void loadOriginalImage() {
        ImageContent imageContent = (ImageContent) currentMessage.getContent();
        // Skips the download when an original path is already recorded or a progress callback is
        // already attached to this message, so repeated selections of one page start a single
        // download.
        if (imageContent.getLocalPath() == null && !currentMessage.isContentDownloadProgressCallbackExists()) {
            // Captured now because currentMessage may point at another page by the time the
            // download completes.
            final int downloadedId = currentMessage.getId();
            ToastUtil.showLoading(this, R.string.loading);
            currentMessage.setOnContentDownloadProgressCallback(new ProgressUpdateCallback() {

                @Override
                public void onProgressUpdate(double progress) {
                    // A progress of 1 or more counts as finished and dismisses the loading
                    // indicator; the success branch of onComplete does not dismiss it itself.
                    if (progress >= 1) {
                        ToastUtil.dismissLoading(BrowserViewPagerActivity.this);
                    }
                }

            });

            imageContent.downloadOriginImage(currentMessage, new DownloadCompletionCallback() {
                @Override
                public void onComplete(int status, String message, File file) {
                    // Status 0 is success; any other status dismisses the loader and reports the
                    // original as lost.
                    if (status == 0) {
                        // The finished image goes to the page of the message it was downloaded
                        // for, even when another page is current by then.
                        int targetIdx = messageIds.indexOf(downloadedId);
                        imagePaths.set(targetIdx, file.getAbsolutePath());
                        pagerAdapter.notifyDataSetChanged();

                    } else {
                        ToastUtil.dismissLoading(BrowserViewPagerActivity.this);
                        ToastUtil.showToast(R.string.original_image_lost);
                    }
                }
            });
        }
    }

    /**
     * 图片浏览的适配器
     */
    private static class BrowserPagerAdapter extends PagerAdapter {

        /**
         * Gives the adapter access to imagePaths, viewPager and currentPhotoView, all read when
         * pages are built or checked.
         */
        private BrowserViewPagerActivity activity;

        BrowserPagerAdapter(BrowserViewPagerActivity activity) {
            this.activity = new WeakReference<>(activity).get();
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page gets a fresh PhotoView tagged with its position; getItemPosition later
            // compares that tag with the current item.
            activity.currentPhotoView = new PhotoView(activity);
            activity.currentPhotoView.setTag(position);
            String path = activity.imagePaths.get(position);
            if (path != null) {
                if (new File(path).exists()) {
                    // Decoded through BitmapUtils with the 720.0F argument; a null bitmap, a
                    // missing file and a null path all show the same not-found image.
                    Bitmap bitmap = BitmapUtils.decodeScaled(path, 720.0F);
                    if (bitmap != null) {
                        activity.currentPhotoView.setImageBitmap(bitmap);
                    } else {
                        activity.currentPhotoView.setImageResource(R.drawable.ic_picture_not_found);
                    }
                } else {
                    activity.currentPhotoView.setImageResource(R.drawable.ic_picture_not_found);
                }
            } else {
                activity.currentPhotoView.setImageResource(R.drawable.ic_picture_not_found);
            }
            // The page fills the pager's width and wraps the image's height.
            container.addView(activity.currentPhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return activity.currentPhotoView;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int currentItem = activity.viewPager.getCurrentItem();
            View view = (View) object;
            // Returning POSITION_NONE for the current page alone makes notifyDataSetChanged
            // destroy and re-instantiate just that page. Example: on page 3, only the view tagged
            // 3 is rebuilt and its neighbours keep their bitmaps.
            if (currentItem == (int) view.getTag()) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return activity.imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is its own view, so identity comparison is enough.
            return (view == object);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

    }
}
