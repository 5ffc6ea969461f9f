/*
 * Drives an expandable FAQ list built on the expandable RecyclerView library. Each FAQGroup is a
 * topic row whose children are its FAQDescription items. The library creates and binds topic and
 * description rows through the overridden methods. When a topic is toggled, it calls expand or
 * collapse on the topic holder, which turns the arrow and shows or hides the separator.
 */
package com.lordatra.freezone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatra.freezone.model.FAQDescription;
import com.lordatra.smi.R;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Expandable list adapter to display parent {@link FAQTopicViewHolder}
 * and child {@link FAQDescriptionViewHolder} list.
 *
 */
public final class FAQItemAdapter extends ExpandableRecyclerViewAdapter {

    /**
     * Parent class for holding expandable parent and child items.
     */
    public static class FAQGroup extends ExpandableGroup<FAQDescription> {

        /**
         * A topic title with its descriptions as the expandable items.
         */
        public FAQGroup(String title, List<FAQDescription> items) {
            // The title becomes the topic row text, and the list becomes the children shown under
            // it when it is expanded.
            super(title, items);
        }

    }

    /**
     * Non-static, so each instance belongs to an adapter instance; it holds the views of one topic
     * row.
     */
    public final class FAQTopicViewHolder extends GroupViewHolder {

        /**
         * Topic {@link TextView}.
         */
        public TextView title;

        /**
         * Up-Down {@link ImageView}.
         */
        private ImageView arrow;

        /**
         * {@link View} separating topic view from expanded
         * description list.
         */
        private View separator;

        public FAQTopicViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_faq_topic);
            arrow = itemView.findViewById(R.id.iv_up_down);
            separator = itemView.findViewById(R.id.view_seperator_topic);
        }

        @Override
        public final void expand() {

            // Turns from 360 to 180 degrees around the view's center, a half turn that flips the
            // arrow; the start angle matches where collapse ends.
            Animation rotateAnimation = new RotateAnimation(
                    360.0f, 180.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,  // pivotX
                    Animation.RELATIVE_TO_SELF, 0.5f); // pivotY

            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            rotateAnimation.setRepeatCount(0);
            rotateAnimation.setDuration(300);

            // Keeps the arrow at its end angle after the 300 ms run instead of letting it snap
            // back to its layout rotation.
            rotateAnimation.setFillAfter(true);
            arrow.startAnimation(rotateAnimation);
            // Hidden while expanded so no line sits between the topic and its descriptions;
            // collapse shows it again.
            separator.setVisibility(View.GONE);
        }

        @Override
        public final void collapse() {

            // The reverse half turn, from 180 back to 360 degrees, which undoes the turn made by
            // expand.
            Animation rotateAnimation = new RotateAnimation(
                    180.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,  // pivotX
                    Animation.RELATIVE_TO_SELF, 0.5f); // pivotY

            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            rotateAnimation.setRepeatCount(0);
            rotateAnimation.setDuration(300);

            rotateAnimation.setFillAfter(true);
            arrow.startAnimation(rotateAnimation);
            separator.setVisibility(View.VISIBLE);
        }

    }

    public final class FAQDescriptionViewHolder extends ChildViewHolder {

        /**
         * Description {@link TextView} for child item.
         */
        public TextView description;

        public FAQDescriptionViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.tv_faq_description);
        }

    }

    /**
     * Every group in the list must be an FAQGroup, because onBindChildViewHolder casts to it.
     */
    public FAQItemAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public final GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq_topic, parent, false);
        return new FAQTopicViewHolder(view);
    }

    @Override
    public final ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq_description, parent, false);
        return new FAQDescriptionViewHolder(view);
    }

    @Override
    public final void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group,
                                            int childIndex) {
        FAQDescriptionViewHolder descriptionHolder = (FAQDescriptionViewHolder) holder;
        // childIndex counts within this group, so the first description under a topic is index 0
        // whatever its flat position in the list.
        final FAQDescription faqDescription =
                ((FAQGroup) group).getItems().get(childIndex);
        descriptionHolder.description.setText(faqDescription.getDescription());

    }

    @Override
    public final void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        ((FAQTopicViewHolder) holder).title.setText(group.getTitle());
    }

}
