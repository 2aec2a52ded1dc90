/*
 * Displays a list of SimpleOptionModel options in a RecyclerView, each row showing an icon, a
 * description and optional details, and running the option's action when tapped. onBindViewHolder
 * fills the cached views of a row and attaches the click listener. The listener runs the action
 * either on the current thread or through execute(), depending on the option, and then dismisses
 * the stored Dialog. For that reason setDialog must be called before any row can be clicked. The
 * icon size is read once from a dimension resource in the constructor.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.SimpleOptionModel;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

import java.util.List;

public class SimpleOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
	private List<SimpleOptionModel> options;
	private Context context;
	private MultimediaLinksService multimediaLinksService;
	private int iconSize;
	/**
	 * Set through setDialog and dismissed after every option click.
	 */
	private Dialog dialog;
	
	
	/**
	 * Caches the row's three child views, found by id once, so binding does not search the layout
	 * again.
	 */
	class SimpleOptionViewHolder extends RecyclerView.ViewHolder{

		final View itemView;
		final ImageView icon;
		final TextView description;
		final TextView details;
		
		public SimpleOptionViewHolder(View itemView){
			super(itemView);
			this.itemView = itemView;
			this.icon = ((ImageView)itemView.findViewById(R.id.simpleOptionIcon));
			this.description = ((TextView)itemView.findViewById(R.id.simpleOptionDescription));
			this.details = ((TextView)itemView.findViewById(R.id.simpleOptionDetails));
		}
	}
	
	public SimpleOptionAdapter(Context context, List<SimpleOptionModel> options){
		
		this.context = context;
		this.options = options;		
		this.multimediaLinksService = new MultimediaLinksService(this.context);	
		// The dimension is truncated to whole pixels and used for both width and height of
		// downloaded icons.
		this.iconSize = (int) this.context.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,	int viewType) {

		// Inflated without a parent, so the row's root layout params are not resolved against the
		// RecyclerView.
		View itemView = LayoutInflater.from(this.context).inflate(R.layout.simple_option_element, null);		
		return new SimpleOptionViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		SimpleOptionModel menuItem = this.options.get(position);
		SimpleOptionViewHolder optionViewHolder = ((SimpleOptionViewHolder)holder);
		
		setIcon(optionViewHolder.icon, menuItem);
		setDescription(optionViewHolder.description, menuItem);
		setDetails(optionViewHolder.details, menuItem);
		// The listener is replaced on every bind so a reused holder acts on the option it
		// currently shows.
		onSelected(optionViewHolder.itemView, menuItem);
	}
	
	protected void setIcon(ImageView icon, final SimpleOptionModel simpleOption) {
		// A resource id of 0 means there is no bundled image, so the icon is downloaded from its
		// URL with the option's default URL as fallback; any other id is shown directly as a
		// drawable.
		if (simpleOption.getResourceImageId() == 0){
			this.multimediaLinksService.setImageByUrlOrDefaultImage(simpleOption.getUrlDefaultIconDownload(), 
					simpleOption.getUrlIconDownload(), 
					icon, 
					false, 
					0,
					this.iconSize,
					this.iconSize);
		} else {
			icon.setImageResource(simpleOption.getResourceImageId());						
		}	
	}

	protected void setDescription(TextView textView, SimpleOptionModel simpleOption) {
		textView.setText(simpleOption.getDescription());
	}

	protected void setDetails(TextView textView, SimpleOptionModel simpleOption) {
		// Null or empty details hide the view; visibility is set in both branches so a reused row
		// does not keep the previous option's state.
		if (TextUtils.isEmpty(simpleOption.getDetails())){
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(simpleOption.getDetails());	
		}
	}

	
	protected void onSelected(View view, final SimpleOptionModel simpleOption) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (simpleOption.isExecuteActionOnCurrentThread()) {
					simpleOption.getAction().executeOnCurrentThread();
				} else {
					simpleOption.getAction().execute();	
				}
				
				dialog.dismiss();				
			}
		});		
	}
	
	@Override
	public int getItemCount() {
		return this.options.size();
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;		
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is reordered.
		return position;
	}
	
	
}
