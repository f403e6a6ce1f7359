package caldedex.ir.caldedex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import ir.caldedex.R;

import java.util.ArrayList;

/**
 * Lists ads. The edit, delete and score buttons are wired only when the admin flag is set; the
 * score button is shown then only when isAd is set too.
 */
public class AdsListAdapter extends RecyclerView.Adapter<AdsListAdapter.ViewHolder> {
    private ArrayList<AdDetails> list;
    private LayoutInflater layoutInflater;
    private Context context;
    private ActionCallback mCallback;
    private boolean admin;
    private boolean isAd;

    /**
     * admin sets admin mode and isAd shows the score button in it. The list is held by reference, so later changes
     * to the caller's list show up here after a notify call.
     */
    public AdsListAdapter(Context context, ArrayList<AdDetails> data, boolean admin, ActionCallback onActionClick, boolean isAd) {
        this.list = data;
        mCallback = onActionClick;
        this.context = context;
        this.admin = admin;
        this.isAd = isAd;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The row is read by holder.getAdapterPosition(), while the edit callback below reports
        // the bound position.
        final AdDetails ad = list.get(holder.getAdapterPosition());
        // The score text is always cleared, so a recycled row never keeps an earlier value.
        holder.company_score.setText("");
        holder.company_name.setText(ad.getTitle());
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_post_no_image).error(R.drawable.ic_post_no_image).priority(Priority.HIGH);

        // A null or empty image URL cancels the row's earlier load and shows the placeholder at
        // once. Otherwise the thumbnail path resource is prefixed to the URL, and the same
        // placeholder covers loading and errors.
        if (!TextUtils.isEmpty(ad.getImageurl())) {
            Glide.with(context)
                    .load(context.getString(R.string.image_path_thumbnails) + ad.getImageurl())
                    .apply(requestOptions)
                    .into(holder.company_image);
        } else {
            Glide.with(context).clear(holder.company_image);
            holder.company_image.setImageResource(R.drawable.ic_post_no_image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AdDetailsActivity.class);
                // The detail screen receives both the ad id and the random number as the strings
                // AdDetails holds.
                intent.putExtra("id", ad.getAdID());
                intent.putExtra("rn", ad.getRandomNumber());
                context.startActivity(intent);
            }
        });
        // Buttons are made visible and given listeners only in admin mode. The callbacks reach the
        // activity as the action names "delete" and "edit".
        if (admin) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            if (isAd)
                holder.scoreButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete sends the ad id parsed to int, so a non-numeric id throws
                    // NumberFormatException. Edit sends the list position instead.
                    mCallback.onClick("delete", Integer.parseInt(ad.getAdID()));
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onClick("edit", position);
                }
            });
            holder.scoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Score opens payment for this ad with type "ad".
                    Intent paymentIntent = new Intent(context, PaymentActivity.class);
                    paymentIntent.putExtra("id", ad.getAdID());
                    paymentIntent.putExtra("type", "ad");
                    context.startActivity(paymentIntent);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.company_list, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView company_name, company_score;
        private ImageView company_image;
        public Button editButton, deleteButton, scoreButton;

        public ViewHolder(View itemView) {
            super(itemView);
            company_name = (TextView) itemView.findViewById(R.id.companyList_name);
            company_score = (TextView) itemView.findViewById(R.id.companylist_Score);
            company_image = (ImageView) itemView.findViewById(R.id.companylist_image);
            editButton = (Button) itemView.findViewById(R.id.vh5EditButton);
            deleteButton = (Button) itemView.findViewById(R.id.vh5DeleteButton);
            scoreButton = (Button) itemView.findViewById(R.id.vh5ScoreButton);
        }

    }
}
