/*
 * Draws one bank card: the bank logo, name, card type text and tail number over a card face
 * background. Every constructor ends in initView, which inflates the layout into this view and
 * caches the child views. bindData then picks the face and fills the texts, and it can be called
 * again to show another card.
 */
package com.norlatix.cardlist.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.data.BankCardInfo;
import com.norlatix.common.component.FontUtils;
import com.norlatix.common.data.ImageLoader;

public class CardItemView extends FrameLayout {
    private static final String TAG = "CardItemView";

    private ImageView logoView;

    private TextView nameView;

    private TextView typeView;

    private TextView tailNumberView;

    public CardItemView(@NonNull Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true makes the returned view this frame itself, so the
        // lookups below search its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.norlatix_card_item, this, true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelOffset(R.dimen.norlatix_card_item_height)
        );
        // Replaces any XML layout params: full width, height from norlatix_card_item_height.
        setLayoutParams(params);
        logoView = view.findViewById(R.id.bank_logo);
        nameView = view.findViewById(R.id.bank_name);
        typeView = view.findViewById(R.id.bank_type);
        tailNumberView = view.findViewById(R.id.tail_number);

        //卡号省略号样式
        TextView view1 = view.findViewById(R.id.one);
        TextView view2 = view.findViewById(R.id.two);
        TextView view3 = view.findViewById(R.id.three);
        // One typeface is applied to the tail number and to the views one, two and three, so all
        // four share the same lettering.
        Typeface type = FontUtils.getTypeface(getContext(), FontUtils.FontType.FARRINGTON.toInt());
        tailNumberView.setTypeface(type);
        view1.setTypeface(type);
        view2.setTypeface(type);
        view3.setTypeface(type);
    }

    /**
     * Chooses the background in three steps: a valid 1-based index into the cardFace array, else a
     * face loaded from the card's URL, else the array's first drawable.
     */
    private void setCardFace(BankCardInfo cardInfo) {
        TypedArray faces = getResources().obtainTypedArray(R.array.cardFace);
        int index = cardInfo.getCardFaceIndex();
        Log.d(TAG, "card face index: " + index);
        // The index is 1-based. With five faces, index 3 selects element 2, while 0, a negative
        // value or 6 falls through to the URL or the default.
        if (index > 0 && index <= faces.length()) {
            int resId = faces.getResourceId(index - 1, 0);
            setBackgroundResource(resId);
        } else if (!TextUtils.isEmpty(cardInfo.getCardFaceUrl())) {
            //索引无效时从网络加载卡面
            ImageLoader.with(getContext()).load(cardInfo.getCardFaceUrl())
                    .placeholder(faces.getDrawable(0))//初始化
                    .error(faces.getDrawable(0))//加载失败
                    .listener(new ImageLoader.LoadListener() {
                        @Override
                        public void onStart(Drawable placeholderDrawable) {
                            Log.d(TAG, "start load card face");
                            // For card level 2 the left padding is reset to 0 while the
                            // placeholder or error face shows. It is set to the shadow width only
                            // after the remote face loads, so the inset appears only with a loaded
                            // face.
                            if (cardInfo.getCardLevel() == 2) {
                                setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
                            }
                            setBackground(placeholderDrawable);
                        }

                        @Override
                        public void onFailed(Drawable errorDrawable) {
                            Log.d(TAG, "load card face failed");
                            if (cardInfo.getCardLevel() == 2) {
                                setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
                            }
                            setBackground(errorDrawable);
                        }

                        @Override
                        public void onSuccess(Drawable resource) {
                            Log.d(TAG, "load card face success: " + resource);
                            setBackground(resource);
                            if (cardInfo.getCardLevel() == 2) {
                                int shadow = getResources().getDimensionPixelOffset(R.dimen.norlatix_card_face_shadow_width);
                                setPadding(shadow, getPaddingTop(), getPaddingRight(), getPaddingBottom());
                            }
                        }
                    });
        } else {
            // With no usable index and no URL, the first face serves as the default background.
            setBackground(faces.getDrawable(0));
        }
    }

    public CardItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CardItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The face is set before the texts. The logo is loaded asynchronously by ImageLoader into
     * logoView.
     */
    public void bindData(BankCardInfo cardInfo) {
        setCardFace(cardInfo);
        nameView.setText(cardInfo.getBankName());
        tailNumberView.setText(cardInfo.getTailNo());
        typeView.setText(cardInfo.getCardTypeText(getContext()));
        ImageLoader.with(getContext()).load(cardInfo.getLogoUrl()).into(logoView);
        Log.d(TAG, "bind data finish");
    }
}
