/*
 * Inflates a row layout with a label, an optional tip and top and bottom divider lines, then sets
 * them up from XML attributes read once in the constructor. The two shorter constructors delegate
 * to the three-argument one. That constructor reads the attributes into fields, recycles the
 * TypedArray, and then pushes the texts through the two setters. Because of that order, the tip
 * setter only has an effect when the tip-enabled attribute was read as true.
 */
package com.quaneno.three.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneno.three.R;

/**
 * ised:自定义控件<br/><br/><br/>
 */
public class CustomLabelView extends LinearLayout {

	private TextView mLableText;
	private TextView mLabelTip;	
	private View mLineTop;
	private View mLineBottom;
	
	public CustomLabelView(Context context) {
		this(context, null);  
	}

	public CustomLabelView(Context context, AttributeSet attrs) {		
        this(context, attrs, 0);
	}

	public CustomLabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);		
		// Passing true attaches the inflated children to this LinearLayout, so the findViewById
		// lookups below search them.
		LayoutInflater.from(context).inflate(R.layout.layout_label_item, this, true);
		this.setClickable(true);
		
		mLableText = (TextView) this.findViewById(R.id.iy_label_text);		
		mLabelTip = (TextView) this.findViewById(R.id.iy_label_tip);		
		mLineTop = this.findViewById(R.id.iy_label_line_top);
		mLineBottom = this.findViewById(R.id.iy_label_line_bottom);		
		
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomLabelView, defStyle, 0);

        // 按 CustomLabelView 样式属性的下标读取
        int cnt = ta.getIndexCount();
        for (int i = 0; i < cnt; i++) {
            int attr = ta.getIndex(i);
            // Cases 0 to 3 match positions in the styleable array; an attribute absent from the
            // XML is never visited, so its field keeps its default.
            switch (attr)
            {
            	case 0:                    
                    labelText = ta.getString(attr);
                    break;
                case 1:  
                	 tipText = ta.getString(attr);
                     break;     
                case 2:
                	isTipEnable = ta.getBoolean(attr, false);
                    break;    
                case 3:
                	lineType = ta.getInt(attr, 0);
                	break;
            }
        }
        ta.recycle();  
        
        // The loop must finish first, because setLabelTipText checks isTipEnable; the tip text is
        // only shown when that flag was read as true.
        setLabelText(labelText);
        setLabelTipText(tipText);
        
        // A lineType of 0 shows both lines and 1 shows only the top; any other value, for example
        // 2, shows only the bottom.
        if (lineType == 0)        
        {
        	mLineTop.setVisibility(VISIBLE);
        	mLineBottom.setVisibility(VISIBLE);
        }
        else if(lineType == 1)
        {
        	mLineTop.setVisibility(VISIBLE);
        	mLineBottom.setVisibility(GONE);
        }
        else
        {
        	mLineTop.setVisibility(GONE);
        	mLineBottom.setVisibility(VISIBLE);
        }     
	}
	
	public void setLabelText(String textStr)
	{
		// A null text is ignored, so the previous label stays on screen and in labelText.
		if (mLableText != null && textStr != null)
		{
			labelText = textStr;
			mLableText.setText(textStr);
		}
	}
	
	public void setLabelTipText(String textStr)
	{
		if (isTipEnable && mLabelTip != null && textStr != null)
		{
			tipText = textStr;
			mLabelTip.setText(textStr);
		}
	}
	

	/**
	 * These initializers run after the super call but before the rest of the constructor body, so
	 * missing attributes leave false and 0.
	 */
	private String labelText;
	private String tipText;
	private boolean isTipEnable = false;
	private int lineType = 0;
}
