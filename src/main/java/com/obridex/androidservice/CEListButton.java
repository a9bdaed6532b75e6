package com.obridex.androidservice;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Row of a text label and an icon, set up from the CEListButton XML attributes.
 */
public class CEListButton extends RelativeLayout
{
    public TextView text;
    public ImageView image;
    public Context context;

    public CEListButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        inflate(getContext(), R.layout.list_button, this);
        text = findViewById(R.id.text);
        image = findViewById(R.id.image);

        // attribute indices: 4 text, 0 image, 3 image width, 1 image height, 2 image margin
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CEListButton, 0 ,0);

        text.setText(attributes.getString(4));

        image.setImageDrawable(attributes.getDrawable(0));

        // getLayoutDimension also accepts match_parent and wrap_content; a missing width, height
        // or margin becomes 0.
        int margin = attributes.getLayoutDimension(2, 0);

        LayoutParams parms = new LayoutParams(attributes.getLayoutDimension(3, 0), attributes.getLayoutDimension(1, 0));
        parms.setMarginStart(margin);
        parms.addRule(RelativeLayout.CENTER_VERTICAL);
        image.setLayoutParams(parms);
        image.setAdjustViewBounds(true);

        // Must follow the last attribute read; the TypedArray cannot be used after recycling.
        attributes.recycle();
    }

    public void setText(int id)
    {
        text.setText(getContext().getText(id));
    }

    public void setIcon(int id) { image.setImageDrawable(this.context.getDrawable(id)); }

    public void setTextColor(int color) { text.setTextColor(color); }

}
