package com.lordatra.freezone.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.interfaces.AppItemListener;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for app cards plus one trailing "know more" row.
 */
public class AppCardAdapter extends RecyclerView.Adapter {

    public final class AppViewHolder extends AppCardViewHolder {
        public AppViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the card views and binds one AppModel to them.
     */
    public class AppCardViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        /**
         * {@link ImageView} for the app logo.
         */
        public ImageView image;

        /**
         * {@link TextView} for the app name.
         */
        private TextView name;

        /**
         * Clickable {@link View} that contains the {@link #image}
         * and {@link #name}.
         */
        public RelativeLayout container;

        /**
         * {@link TextView} for the asset title or the education label.
         */
        private TextView episode;

        /**
         * {@link TextView} for the asset timing.
         */
        private TextView time;

        /**
         * {@link RelativeLayout} which is hidden for classroom and web categories.
         */
        private RelativeLayout studentInfo;

        /**
         * image for student
         */
        private ImageView studentIcon;

        /**
         * {@link ImageView} for idea icon
         */
        public ImageView ideaIcon;

        /**
         * {@link TextView} for know more text
         */
        public TextView knowMoreMessage;
        private AppCardAdapter adapter;

        public AppCardViewHolder(View itemView) {
            super(itemView);
            adapter = AppCardAdapter.this;
            image = itemView.findViewById(R.id.civ_card_item);
            name = itemView.findViewById(R.id.tv_card_name);
            container = itemView.findViewById(R.id.ll_item_card);
            studentInfo = itemView.findViewById(R.id.rl_studentInfo);
            episode = itemView.findViewById(R.id.tv_episode);
            time = itemView.findViewById(R.id.tv_card_time);
            studentIcon = itemView.findViewById(R.id.iv_student);
            context = itemView.getContext();
            knowMoreMessage = itemView.findViewById(R.id.tv_know_more_message);
            ideaIcon = itemView.findViewById(R.id.iv_idea);

        }

        public static Context getContext(AppCardViewHolder holder) {
            return holder.context;
        }

        /**
         * Assigns the values to the adapter views.
         * @param app {@link AppModel#getImageLink} to load
         *                                          image.
         * @param pos Adapter position of the item.
         */
        public final void bind(AppModel app, int pos) {
            String link = app.getImageLink();
            // getImageLink must be non-null; an empty link cancels any earlier load and shows the
            // placeholder.
            if (!link.isEmpty()) {
                Picasso.with(context)
                        .load(link)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(image, new ImageLoadCallback(this, pos, app));
            } else {
                Picasso.with(context).cancelRequest(image);
                image.setImageResource(R.drawable.ic_placeholder);
            }

            String fupLimit = app.getFupLimit();
            String fupLimitType = app.getFupType();

            // data is computed but never shown, so fup values do not affect the card.
            String data = null;
            if (fupLimitType == null || fupLimitType.isEmpty()) {
                data = getNoLimitText(adapter);
            }

            if (fupLimit == null || fupLimit.isEmpty()) {
                data = getNoLimitText(adapter);
            }

            // The name is shown only for the "web" type.
            if(!TextUtils.isEmpty(app.getType()) && app.getType().equalsIgnoreCase("web")) {
                name.setText(app.getName());
                name.setVisibility(View.VISIBLE);
            } else {
                name.setVisibility(View.GONE);
            }

            time.setVisibility(View.GONE);

            // getCategory must be non-null, or this throws and the caller's catch swallows it.
            if(app.getCategory().equalsIgnoreCase("classroom")
                    || app.getCategory().equalsIgnoreCase("web")) {
                // The education label is set only for the first position.
                if(pos <= 0) {
                    studentIcon.setImageResource(R.drawable.ic_education);
                    episode.setText("Education");
                }

                studentInfo.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
            } else {
                studentInfo.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(app.getAssetTitle())) {
                    episode.setText(app.getAssetTitle());
                } else {
                    episode.setText("");
                }
                time.setVisibility(View.VISIBLE);

                if(!TextUtils.isEmpty(app.getAssetTiming())) {
                    time.setText(app.getAssetTiming());
                } else {
                    time.setText("");
                }
            }
        }

    }

    public final class KnowMoreViewHolder extends AppCardViewHolder {
        public KnowMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * {@link List<AppModel>} to hold the app card data.
     */
    private List<AppModel> apps;

    /**
     * Context used for creating the layout inflater.
     */
    private Context context;

    /**
     * Listener used for calling methods in the fragment class.
     */
    private AppItemListener listener;
    private String noLimitText;

    /**
     * The constructor receives reference for the container fragment,
     * which implements {@link AppItemListener} and receives
     * {@link AppItemListener#onItemClick(AppModel)} calls.
     * @param context Context received from the adapter caller.
     * @param fragment Instance of the container fragment.
     */
    public AppCardAdapter(Context context, Fragment fragment) {
        this.context = context;
        listener = (AppItemListener)  fragment;
        this.noLimitText = context.getString(R.string.fz_no_limit);
    }

    private static final String TAG = "[dmi]AppCardItemAdapter";

    public static List getApps(AppCardAdapter adapter) {
        return adapter.apps;
    }

    public static String getNoLimitText(AppCardAdapter adapter) {
        return adapter.noLimitText;
    }

    public static AppItemListener getListener(AppCardAdapter adapter) {
        return adapter.listener;
    }

    public static String getTag() {
        return TAG;
    }

    private boolean firstLoad = true;

    /**
     * Null apps gives 0 rows; otherwise one extra row is added, so an empty list still shows the
     * "know more" row.
     */
    @Override
    public int getItemCount() {
        if (apps == null) {
            return 0;
        } else if (apps.size() == 0) {
            return 1;
        }
        return apps.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The row just past the last app uses type 1; everything else uses the default type 0.
        if (position == apps.size()) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppCardViewHolder myHolder = (AppCardViewHolder) holder;
        try {
            if (myHolder instanceof AppViewHolder) {
                myHolder.bind(apps.get(position), position);
                myHolder.container.setOnClickListener(new AppCardClickListener(this, position));
                // The last app row; the "know more" row follows it.
                if (position == apps.size() - 1) {
                    listener.onLastItemLoaded(position, firstLoad);
                    firstLoad = false;
                }
            }
            else {
                myHolder.knowMoreMessage.setVisibility(View.GONE);
                myHolder.ideaIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_know_more, parent, false);
            viewHolder = new KnowMoreViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_card_layout, parent, false);
            viewHolder = new AppViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * Sets the input apps list to the adapter and renders
     * the items in the recycler view.
     * @param apps {@link List<AppModel>} to be set as the
     *                                   data source for the
     *                                   adapter.
     */
    public final void setApps(List<AppModel> apps) {
        this.apps = apps;
        // The rows of a previous list and the extra row change too, so every row is redrawn.
        notifyDataSetChanged();
    }

}
