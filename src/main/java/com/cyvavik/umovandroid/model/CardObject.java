package com.cyvavik.umovandroid.model;

import android.support.v7.widget.CardView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Groups the image, four text lines and the enclosing CardView of one card. It only holds view
 * references set from outside and creates no views. Views keep their Context, so keeping an
 * instance past its screen also keeps that screen's views in memory.
 */
public class CardObject {
	
	/**
	 * A imagem que vai utilizar o objeto CardObject
	 */
	private ImageView imageView;
	
	/**
	 * O textView da primeira linha
	 */
	private TextView textView1;
	
	/**
	 * O textView da segunda linha
	 */
	private TextView textView2;
	
	/**
	 * O textView da terceira linha
	 */
	private TextView textView3;
	
	/**
	 * O textView da quarta linha
	 */
	private TextView textView4;
	
	/**
	 * O cardView no qual terá esses componentes
	 */
    private CardView cardView;
    
    public CardView getCardView() {
		return cardView;
	}

	public void setCardView(CardView cardView) {
		this.cardView = cardView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setTextView1(TextView textView1) {
		this.textView1 = textView1;
	}

	public void setTextView2(TextView textView2) {
		this.textView2 = textView2;
	}

	public void setTextView3(TextView textView3) {
		this.textView3 = textView3;
	}

	public void setTextView4(TextView textView4) {
		this.textView4 = textView4;
	}
	
}
