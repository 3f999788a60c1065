/*
 * A reusable title bar with a left button, a right image button, right-side text and a centred
 * title. The constructor reads the ComTitle styled attributes, inflates the layout into this view
 * and applies each attribute to the matching child. Unless turned off, it gives the left button a
 * listener that finishes the hosting Activity with a slide animation. The public setters then work
 * on the child views looked up once in the constructor.
 */
package com.smart.campus2.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.campus2.R;

public class ComTitleView extends LinearLayout {
	private Context context;
	public ComTitleView(Context context) {
        this(context, null);
    }

	public ComTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComTitle);
		// Indices into the R.styleable.ComTitle attribute array
		comRightVisable = a.getBoolean(2, false);
		comRightTextVisable = a.getBoolean(3, false);
		// Defaults when the attribute is absent: only the left button is made visible, and the
		// left button closes the screen.
		comLeftVisable = a.getBoolean(4, true);
		comLeftAction = a.getBoolean(6, true);
		// A resource id of -1 means no drawable was given, so the checks below skip setting a
		// background.
		rightDrawableId = a.getResourceId(1, -1);
		leftDrawableId = a.getResourceId(0, -1);
		comTitle = a.getString(7);
		comLeftTitle = a.getString(5);
		// All values are read before recycle, because the TypedArray must not be used after it is
		// returned.
		a.recycle();
		inflate(context, R.layout.view_com_title, this);
		leftBtn = (Button) findViewById(R.id.btn_back);
		rightBtn = (ImageButton)findViewById(R.id.btn_right);
		rightText = (TextView)findViewById(R.id.tv_right);
		comTitleTv = (TextView)findViewById(R.id.tv_com_title);
		titleContainr = (LinearLayout) findViewById(R.id.id_top_container);
		// These checks only switch a child to VISIBLE; when a flag is false, the child keeps the
		// visibility set by the layout.
		if(comLeftVisable){
			leftBtn.setVisibility(View.VISIBLE);
		}
		if(comRightVisable){
			rightBtn.setVisibility(View.VISIBLE);
		}
		if(comRightTextVisable) {
			rightText.setVisibility(View.VISIBLE);
		}
		// A null or empty attribute leaves the text from the layout unchanged.
		if(!TextUtils.isEmpty(comTitle)){
			comTitleTv.setText(comTitle);
		}
		if(!TextUtils.isEmpty(comLeftTitle)){
			leftBtn.setText(comLeftTitle);
		}
		if(-1 != leftDrawableId){
			leftBtn.setBackgroundResource(leftDrawableId);
		}
		if(-1 != rightDrawableId){
			rightBtn.setBackgroundResource(rightDrawableId);
		}
		if(comLeftAction){
			leftBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cast requires this view to be built with an Activity context.
					Activity activity = (Activity) context;
					activity.finish();
					// This is called right after finish so the closing screen uses these enter and
					// exit animations.
					activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}) ;
		}
		setBackgroundColor(getResources().getColor(R.color.theme_color));
	}
	public void setTopTitleView(View view){
		titleContainr.addView(view);
	}
	/**
	 * Replaces the default finish listener set by the constructor when comLeftAction is true.
	 */
	public void setOnLeftListener(OnClickListener onclick){
		leftBtn.setOnClickListener(onclick);
	}
	public void setOnRightListener(OnClickListener onclick){
		rightBtn.setOnClickListener(onclick);
	}
	public void setOnRightTextListener(OnClickListener onclick) {
		rightText.setOnClickListener(onclick);
	}
	
	/**
	 * Resolves the string resource through the stored context and delegates to the String
	 * overload.
	 */
	public void setComTitle(int resid){
		String title = context.getString(resid);
		setComTitle(title);
	}
	
	public void setComTitle(String title){
		comTitleTv.setText(title);
	}
	
	public void setOnRightImage(int resid){
		rightBtn.setImageResource(resid);
	}
	
	public void setOnRightText(int resid){
		String title = context.getString(resid);
		setOnRightText(title);
	}
	
	public void setOnRightText(String title){
		rightText.setText(title);
	}
	
	public void setRightVisable(int visibility){
		rightBtn.setVisibility(visibility);
	}
	
	public void setRightTextVisable(int visibility){
		rightText.setVisibility(visibility);
	}
	
	public void setRightBackgoundResource(int resid){
		rightBtn.setBackgroundResource(resid);
	}
	
	public void setOnLeftImage(int resid){
		leftBtn.setBackgroundResource(resid);
	}
	
	public void setLeftVisable(int visibility){
		leftBtn.setVisibility(visibility);
	}
	
	public void setLeftBackgoundResource(int resid){
		leftBtn.setBackgroundResource(resid);
	}
	
	public void setLeftText(int resid){
		String title = context.getString(resid);
		setLeftText(title);
	}
	
	public void setLeftText(String title){
		leftBtn.setText(title);
	}
	
	public void setRightTextFlags(){
		// Adds the underline flag and keeps the other paint flags.
		rightText.getPaint().setFlags(rightText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	public View getRightView(){
		return rightBtn;
	}
	
	public View getRightTextView(){
		return rightText;
	}
	
	public TextView getTitleTextView(){
		return comTitleTv;
	}
	
	/**
	 * The attribute fields below are read only in the constructor; the view fields are shared by
	 * all setters.
	 */
	private String comTitle;
	private String comLeftTitle;
	private boolean comLeftVisable;
	private boolean comRightVisable;
	private boolean comLeftAction;
	private int leftDrawableId;
	private int rightDrawableId;
	private Button leftBtn;
	private ImageButton rightBtn;
	private TextView comTitleTv;
	private boolean comRightTextVisable;
	private TextView rightText;
	private LinearLayout titleContainr;

	/**
	 * Adds the new drawable's own padding to the view's current padding and reapplies the sum
	 * after the background is set. For example, a top padding of 8 with a drawable top padding of
	 * 4 gives 12.
	 */
	public void updateBackgroundResourceWithRetainedPadding(View view, int resourceID) {
		Drawable background = getResources().getDrawable(resourceID);
		Rect originalPadding = new Rect();
		background.getPadding(originalPadding);
		// The sums are taken before setBackgroundDrawable, which can replace the view's padding
		// with the drawable's padding.
		int selectedTopPadding = view.getPaddingTop() + originalPadding.top;
		int selectedLeftPadding = view.getPaddingLeft() + originalPadding.left;
		int selectedRightPadding = view.getPaddingRight() + originalPadding.right;
		int selectedBottomPadding = view.getPaddingBottom() + originalPadding.bottom;

		view.setBackgroundDrawable(background);
		view.setPadding(selectedLeftPadding, selectedTopPadding,
				selectedRightPadding, selectedBottomPadding);
	}

}
