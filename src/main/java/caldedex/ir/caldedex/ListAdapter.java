/*
 * Binds a list of AppList entries to rows of the company_list layout in a RecyclerView.
 * onCreateViewHolder inflates a row and its ViewHolder looks up the name, score and image views
 * once; onBindViewHolder then fills those views for a position. The type string given to the
 * constructor picks, for every row, which activity a tap opens, which extras it carries and what
 * the score line shows.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import ir.caldedex.R;

import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder>{
    /**
     * Used by reference and read on each bind, so it has to match what the RecyclerView was last
     * told about; getItemCount returns its size.
     */
    private List<AppList> list;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Expected to be "company", "product" or "ad"; it must not be null, because onBindViewHolder
     * calls equals on it.
     */
    private String type;
    public ListAdapter(Context context , List<AppList> list,String type)
    {
        this.list = list;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Nothing is bound unless the context is an Activity that is not finishing, because that
        // Activity is also used to load images and start activities.
        if(context instanceof Activity && (!((Activity) context).isFinishing())){
            final AppList companyList = list.get(position);
            holder.company_name.setText(companyList.getTitle());
            // Rows with an image name load the thumbnail through Glide from the
            // image_path_thumbnails string followed by that name, showing ic_post_no_image while
            // loading and on error; rows without one get that drawable directly.
            if(!TextUtils.isEmpty(companyList.getImageUrl())){
                final RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_post_no_image)
                        .error(R.drawable.ic_post_no_image)
                        .priority(Priority.HIGH);
                Glide.with(context).load(context.getString(R.string.image_path_thumbnails)+companyList.getImageUrl()).apply(options).into(holder.company_image);
            }
            else{
                holder.company_image.setImageResource(R.drawable.ic_post_no_image);
            }
            // The three branches are checked in order; any other type sets no click listener and
            // leaves the score text as it is.
            if(type.equals("company")){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,CompanyActivity.class);
                        // Integer.parseInt needs numeric id and random-number strings, or it
                        // throws when the row is tapped.
                        intent.putExtra("id",Integer.parseInt(companyList.getId()));
                        intent.putExtra("rn",Integer.parseInt(companyList.getRandomNumber()));
                        intent.putExtra("Token","");
                        context.startActivity(intent);
                    }
                });
                holder.company_score.setText(context.getString(R.string.nt_score)+companyList.getScore());
            }
            else
            if(type.equals("product")){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,CompanyActivity.class);
                        // For products the parent id opens the company screen, and the product's
                        // own id goes along as a string extra.
                        intent.putExtra("id",Integer.parseInt(companyList.getParentID()));
                        intent.putExtra("productid",companyList.getId());
                        intent.putExtra("rn",Integer.parseInt(companyList.getRandomNumber()));
                        intent.putExtra("Token","");
                        context.startActivity(intent);
                    }
                });
                // Made visible before each bind because a recycled holder may have been set
                // INVISIBLE by an earlier row with no subtitle.
                holder.company_score.setVisibility(View.VISIBLE);
                if(companyList.getSubTitle()!=null)
                    holder.company_score.setText(context.getString(R.string.price)+" : "+companyList.getSubTitle());
                else
                    holder.company_score.setVisibility(View.INVISIBLE);
            }
            else
            if(type.equals("ad")){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,AdDetailsActivity.class);
                        // Unlike the other branches, the ad screen receives the id and random
                        // number as strings, without parsing.
                        intent.putExtra("id",companyList.getId());
                        intent.putExtra("rn",companyList.getRandomNumber());
                        context.startActivity(intent);
                    }
                });
                holder.company_score.setText(companyList.getSubTitle());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.company_list,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView company_name;
        private TextView company_score;
        private ImageView company_image;
        /**
         * Looks up the three child views once, so each bind can reuse them without searching the
         * row again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            company_name = (TextView)itemView.findViewById(R.id.companyList_name);
            company_score = (TextView)itemView.findViewById(R.id.companylist_Score);
            company_image = (ImageView)itemView.findViewById(R.id.companylist_image);
        }
    }
}
