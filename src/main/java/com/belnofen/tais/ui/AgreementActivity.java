/*
 * Shows the privacy agreement as plain text: initView reveals the toolbar's left item and fills
 * the tvAgreement view with text read line by line from an app asset whose name depends on a
 * localized string resource.
 */
package com.belnofen.tais.ui;

import android.view.View;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 隐私协议
 */
public class AgreementActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected int getTitleId() {
        return R.string.privacy_title;
    }

    @Override
    protected void initView() {
        showToolbarLeft();

        String agreementText = readAgreementText();
        ((TextView) findView(R.id.tvAgreement)).setText(agreementText);
    }

    private void showToolbarLeft() {
        ((TextView) findView(R.id.toolbarLeft)).setVisibility(View.VISIBLE);
    }

    /**
     * 读取隐私协议
     *
     * @return 协议内容
     */
    private String readAgreementText() {
        StringBuilder content = new StringBuilder();
        // The suffix comes from a string resource, so each locale's resources can name its own
        // asset file.
        String fileName = "agreement_" + getString(R.string.agreement_lan);
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                content.append(line);
                // readLine strips line terminators, so a newline is added back after each line
                // read.
                content.append("\n");
            }
            bufReader.close();
            inputReader.close();
        } catch (IOException e) {
            // On a missing or unreadable asset the error is only printed, and whatever was read so
            // far is shown, which may be an empty string.
            e.printStackTrace();
        }
        return content.toString();
    }
}
