/*
 * Binds a list of ManagersList records to grid cells built from the products_list_vh layout. Each
 * cell shows the person's name, a type line prefixed with the director label, and a thumbnail
 * loaded with Glide. The list, the admin flag and the ActionCallback are fixed at construction.
 * When admin is true, each cell's edit and delete buttons report back through the callback;
 * otherwise both buttons are hidden. The list is held by reference, so later changes to it show
 * only after the adapter is notified.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import ir.caldedex.R;

import java.util.ArrayList;

public class ManagerListAdapter extends RecyclerView.Adapter<ManagerListAdapter.ViewHolder> {

	/**
	 * Backing list read by both getItemCount and binding, so it must be non-null once the adapter
	 * is attached to a RecyclerView.
	 */
	private ArrayList<ManagersList> list = null;
	private LayoutInflater layoutInflater ;


	/**
	 * When false, no button listeners are set and the callback is never called, so a null callback
	 * is acceptable in that mode.
	 */
	private boolean admin ;
	private Context context ;
	private ActionCallback mCallback ;


	// data is passed into the constructor
	public ManagerListAdapter(Context context, ArrayList<ManagersList> listData, boolean admin, ActionCallback mCallback)
	{
		this.list = listData;

		this.admin = admin ;

		this.mCallback = mCallback ;


		this.context = context ;

		// The inflater is built once from the constructor context; that same context also supplies
		// strings and the Glide request scope.
		this.layoutInflater = LayoutInflater.from(context);
	}

	// inflates the cell layout from xml when needed
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = layoutInflater.inflate(R.layout.products_list_vh, parent, false);
		return new ViewHolder(view);
	}

	// binds the data to the views in each cell
	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
	{

		// only bind while hosted by a running activity
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;

		}

		// Reads the row at the holder's current adapter position rather than at the position
		// argument.
		final ManagersList managersList = list.get(holder.getAdapterPosition());



		if (!TextUtils.isEmpty(managersList.getTypeOfPerson())) {
			// Example: a type of "CEO" is shown as the director string followed by " : CEO". A
			// null or empty type blanks the line, so a recycled cell never keeps text from its
			// previous row.
			holder.manager_director.setText(context.getString(R.string.director) + " : " + managersList.getTypeOfPerson());
		} else {
			holder.manager_director.setText("");
		}
		holder.manager_name.setText(managersList.getPersonName());

		RequestOptions requestOptions = new RequestOptions()
				.placeholder(R.drawable.ic_post_no_image)
				.error(R.drawable.ic_post_no_image)
				.priority(Priority.HIGH);

		// The stored image name is appended to the thumbnails path string; a null or empty name
		// skips the network load.
		if(!TextUtils.isEmpty(managersList.getImageUrl()))
			Glide.with(context)
					.load(context.getString(R.string.image_path_thumbnails) + managersList.getImageUrl())
					.apply(requestOptions)
					.into(holder.manager_image);
		else {
			// Clearing first cancels any Glide load still pending on this recycled view, so a late
			// result cannot replace the fallback image.
			Glide.with(context).clear(holder.manager_image);
			holder.manager_image.setImageResource(R.drawable.manager1);
		}


		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});


		if(admin)
		{
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete sends the person's ID rather than the position. The ID is parsed to
					// an int, so a null or non-numeric ID throws NumberFormatException when the
					// button is clicked.
					mCallback.onClick("delete", Integer.parseInt(managersList.getPersonID()));
				}
			});

			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Edit sends the position captured when this cell was bound.
					mCallback.onClick("edit", position);
				}
			});
		}
		else
		{
			holder.deleteButton.setVisibility(View.GONE);
			holder.editButton.setVisibility(View.GONE);
		}


	}

	// total number of cells
	@Override
	public int getItemCount()
	{
		return this.list.size();
	}

	// stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView manager_name, manager_director ;
		private ImageView manager_image ;
		public Button deleteButton, editButton ;
		public ViewHolder(View itemView)
		{
			super(itemView);
			manager_name = itemView.findViewById(R.id.vh1_title);
			manager_director = itemView.findViewById(R.id.vh1_subtitle);
			manager_image = itemView.findViewById(R.id.vh1_image);
			editButton = itemView.findViewById(R.id.vh1EditButton);
			deleteButton = itemView.findViewById(R.id.vh1DeleteButton);
		}
	}

}
