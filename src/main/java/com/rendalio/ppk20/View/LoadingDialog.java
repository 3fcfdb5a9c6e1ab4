package com.rendalio.ppk20.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Small dialog with a spinner, built in code. Touching outside does not close it; Back does.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
        progressBar.setPadding(padding, padding, padding, padding);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
        setCanceledOnTouchOutside(false);
    }
}
