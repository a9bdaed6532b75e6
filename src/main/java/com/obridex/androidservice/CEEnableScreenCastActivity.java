package com.obridex.androidservice;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.TextView;

import app.ui.RecyclableImageSpan;
import app.ui.SimpleButtonActivity;

public class CEEnableScreenCastActivity extends SimpleButtonActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        TextView textView = findViewById(R.id.text_view_1);
        // A new SpannableString built from toString() drops any spans already on the text, so each
        // onStart rebuilds both spans from scratch.
        SpannableString text = new SpannableString(textView.getText().toString());
        // Offsets 60, 71 and 134 are character positions in the layout's string; editing that text
        // shifts them, and setSpan throws IndexOutOfBoundsException if the string ends before an
        // offset.
        text.setSpan(new RecyclableImageSpan(this), 60, 71, 0);

        // bold from offset 134 to the end of the text
        text.setSpan(new StyleSpan(Typeface.BOLD), 134, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(text);
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.enable_screen_capture;
    }

    @Override
    public final int getButtonId()
    {
        return R.id.enable_button;
    }

    @Override
    public final void performAction()
    {
        Intent getScreenPermission = new Intent(this, CEGetScreenCastPermissionActivity.class);
        // SINGLE_TOP reuses a permission activity already on top rather than stacking a second
        // screen capture request.
        getScreenPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getScreenPermission.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(getScreenPermission);
        close();
    }
}
