/*
 * A FrameLayout that inflates a card layout into itself and serves as one item of a carousel. Its
 * position (itemX, itemY, itemZ), angle, scale, matrix and drawn flag are plain values set and
 * read through accessors. Of these, the class itself reads only itemZ, as the key in compareTo, so
 * sorting a list of items puts the largest itemZ first. setData fills the card's three text views
 * and uses the bean's key to choose a background and an icon.
 */
package com.me.mystatic.carousel;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.bean.SchoolFunction;

public class CarouselItem extends FrameLayout implements Comparable<CarouselItem> {

    private int index; //init index of item
    private float currentAngle; //the current rotate angle of item
    private boolean drawn;
    private RelativeLayout rl_bg;
    private ImageView iv_image;
    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_hint;
    private float itemX;
    private float itemY;
    private float itemZ;
    /**
     * Null until setCIMatrix is called.
     */
    private Matrix mCIMatrix;
    /**
     * Stays 0 until setItemScale is called.
     */
    private float mScale;


    /**
     * Sets WRAP_CONTENT params on itself, then inflates R.layout.item_view with this as parent and
     * attachToRoot true. The returned view is therefore this item, and the lookups below search
     * the inflated children. Any id missing from that layout leaves its field null, and setData
     * then throws a NullPointerException.
     */
    public CarouselItem(Context context) {
        super(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(params);
        LayoutInflater.from(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_view, this, true);
        rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
        iv_image = (ImageView) view.findViewById(R.id.iv_image);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_hint = (TextView) view.findViewById(R.id.tv_hint);
    }

    public void setIndex(int i) {
        index = i;
    }

    /**
     * Returns whatever setIndex last stored; nothing in this class changes it.
     */
    public int getIndex() {
        return index;
    }

    public void setCurrentAngle(float c) {
        if (index == 0 && c > 5) {
            Log.d("", "");
        }

        currentAngle = c;
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    /**
     * Orders items by itemZ from largest to smallest. Depths are compared as floats, so items
     * with any difference in depth are ordered by that difference.
     */
    @Override
    public int compareTo(CarouselItem another) {
        // The arguments are swapped from natural order. For items with itemZ 3, 1 and 2, sorting
        // gives 3, 2, 1.
        return Float.compare(another.itemZ, this.itemZ);
    }

    public void setItemX(float x) {
        itemX = x;
    }

    public float getItemX() {
        return itemX;
    }

    public void setItemY(float y) {
        itemY = y;
    }

    public float getItemY() {
        return itemY;
    }

    /**
     * Changing itemZ after a list has been sorted does not reorder it until it is sorted again.
     */
    public void setItemZ(float z) {
        itemZ = z;
    }

    public float getItemZ() {
        return itemZ;
    }

    /**
     * Only stored here; the class never reads it.
     */
    public void setDrawn(boolean d) {
        drawn = d;
    }

    public boolean isDrawn() {
        return drawn;
    }

    /**
     * Package-private, so only classes in the carousel package can set or read the scale.
     */
    void setItemScale(float scale) {
        mScale = scale;
    }

    float getItemScale() {
        return mScale;
    }


    /**
     * Returns the item itself, because the item is the view holding the inflated card.
     */
    public View getCarouselView() {
        return this;
    }

    public Matrix getCIMatrix() {
        return mCIMatrix;
    }

    /**
     * Stores the caller's Matrix by reference, so later changes the caller makes to it show
     * through getCIMatrix.
     */
    public void setCIMatrix(Matrix mMatrix) {
        mCIMatrix = mMatrix;
    }


    /**
     * Texts are set for every key; the switch only picks drawables. Keys 1 to 9 each map to one
     * background and one icon, and backgrounds repeat: blue for 1, 2, 7 and 9, red for 3, 5 and 8,
     * green for 4 and 6. Any other key changes nothing, so a reused item keeps its previous
     * background and image.
     */
    public void setData(SchoolFunction.FucsBean fucs){
        tv_title.setText(fucs.getTle());
        tv_name.setText(fucs.getNam());
        tv_hint.setText(fucs.getPmp());
        switch (fucs.getKey()) {
            case 1:
                // mutate() gives this item's background its own state, so changing it does not
                // alter the same drawable shown elsewhere; the icons are not mutated.
                Drawable drawable1 = getResources().getDrawable(R.drawable.bg_home_blue).mutate();
                rl_bg.setBackground(drawable1);
                Drawable drawable11 = getResources().getDrawable(R.drawable.icon_home_bath);
                iv_image.setImageDrawable(drawable11);
                break;
            case 2:
                Drawable drawable2 = getResources().getDrawable(R.drawable.bg_home_blue).mutate();
                rl_bg.setBackground(drawable2);
                Drawable drawable21 = getResources().getDrawable(R.drawable.icon_home_water);
                iv_image.setImageDrawable(drawable21);
                break;
            case 3:
                Drawable drawable3 = getResources().getDrawable(R.drawable.bg_home_red).mutate();
                rl_bg.setBackground(drawable3);
                Drawable drawable31 = getResources().getDrawable(R.drawable.icon_home_lostandfound);
                iv_image.setImageDrawable(drawable31);
                break;
            case 4:
                Drawable drawable4 = getResources().getDrawable(R.drawable.bg_home_green).mutate();
                rl_bg.setBackground(drawable4);
                Drawable drawable41 = getResources().getDrawable(R.drawable.icon_home_coupon);
                iv_image.setImageDrawable(drawable41);
                break;
            case 5:
                Drawable drawable5 = getResources().getDrawable(R.drawable.bg_home_red).mutate();
                rl_bg.setBackground(drawable5);
                Drawable drawable51 = getResources().getDrawable(R.drawable.icon_home_repair);
                iv_image.setImageDrawable(drawable51);
                break;
            case 6:
                Drawable drawable6 = getResources().getDrawable(R.drawable.bg_home_green).mutate();
                rl_bg.setBackground(drawable6);
                Drawable drawable61 = getResources().getDrawable(R.drawable.icon_home_recharge);
                iv_image.setImageDrawable(drawable61);
                break;
            case 7:
                Drawable drawable7 = getResources().getDrawable(R.drawable.bg_home_blue).mutate();
                rl_bg.setBackground(drawable7);
                Drawable drawable71 = getResources().getDrawable(R.drawable.icon_home_washer);
                iv_image.setImageDrawable(drawable71);
                break;
            case 8:
                Drawable drawable8 = getResources().getDrawable(R.drawable.bg_home_red).mutate();
                rl_bg.setBackground(drawable8);
                Drawable drawable81 = getResources().getDrawable(R.drawable.icon_home_account_history);
                iv_image.setImageDrawable(drawable81);
                break;
            case 9:
                Drawable drawable9 = getResources().getDrawable(R.drawable.bg_home_blue).mutate();
                rl_bg.setBackground(drawable9);
                Drawable drawable91 = getResources().getDrawable(R.drawable.icon_home_account_hair_drier);
                iv_image.setImageDrawable(drawable91);
                break;
        }

    }
}
