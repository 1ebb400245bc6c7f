/*
 * Fills a RecyclerView from a list of ShoppingCategory items in one of two looks, chosen once at
 * construction. Main rows show the name and an image loaded with Glide, and child rows show only
 * the name on a button. getItemViewType and onCreateViewHolder key off the same flag, which keeps
 * the casts in onBindViewHolder matched to the holder created. Taps report only the adapter
 * position to OnCategoryListener, so the caller looks the category up in its own list.
 */
package gr.renlelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import gr.renlelor.BuildConfig;
import gr.renlelor.R;
import gr.renlelor.model.ShoppingCategory;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static int TYPE_MAIN_CATEGORY = 1, TYPE_CHILD_CATEGORY = 2;

    private ArrayList<ShoppingCategory> shoppingCategories;
    private Context context;
    private OnCategoryListener onCategoryListener;
    private boolean isMainCategory;

    public CategoriesAdapter(ArrayList<ShoppingCategory> shoppingCategories, Context context, OnCategoryListener onCategoryListener, boolean isMainCategory) {
        // The list is kept by reference, so the caller's later edits show after a notify call, and
        // a null list fails at getItemCount.
        this.shoppingCategories = shoppingCategories;
        this.context = context;
        this.onCategoryListener = onCategoryListener;
        this.isMainCategory = isMainCategory;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MAIN_CATEGORY){
            View view = LayoutInflater.from(context).inflate(R.layout.main_category_item, parent, false);
            return new MainCategoriesViewHolder(view, onCategoryListener);
        }

        // Any view type other than the main one gets the child layout.
        View view = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        return new CategoriesViewHolder(view, onCategoryListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_MAIN_CATEGORY) {
            MainCategoriesViewHolder selectHolder = (MainCategoriesViewHolder) holder;
            selectHolder.mTextbutton.setText(shoppingCategories.get(position).getName());
            // The image address is plain concatenation: a base ending in '/' plus 'img/tv.png'
            // gives the base followed by 'img/tv.png', while a path that starts with '/' would
            // leave a double slash.
            Glide.with(context).load(BuildConfig.API_BASE_URL + shoppingCategories.get(position).getImageUrl()).into(selectHolder.mCategoryImage);
        } else {
            CategoriesViewHolder selectHolder = (CategoriesViewHolder) holder;
            selectHolder.mTextbutton.setText(shoppingCategories.get(position).getName());
        }
    }

    @Override
    public int getItemCount() {
        return shoppingCategories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type ignores position, so one adapter never mixes the two layouts.
        if (isMainCategory) {
            return TYPE_MAIN_CATEGORY;
        }
        return TYPE_CHILD_CATEGORY;
    }

    public void setShoppingCategories(ArrayList<ShoppingCategory> shoppingCategories) {
        this.shoppingCategories = shoppingCategories;
        // Rebinds every row, with no per-item diff.
        notifyDataSetChanged();
    }

    public interface OnCategoryListener {
        void onCategoryClick(int position);
    }

    public class MainCategoriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTextbutton;
        private ImageView mCategoryImage;
        private OnCategoryListener onCategoryListener;

        public MainCategoriesViewHolder(@NonNull View itemView, OnCategoryListener onCategoryListener) {
            super(itemView);
            mTextbutton = itemView.findViewById(R.id.category_title);
            mCategoryImage = itemView.findViewById(R.id.category_image);

            this.onCategoryListener = onCategoryListener;
            // The inflated row has no parent yet, so getRootView returns the row itself and the
            // whole row becomes clickable.
            itemView.getRootView().setOnClickListener(v -> {
                if (onCategoryListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                    // pending, and that value is passed on unchanged.
                    onCategoryListener.onCategoryClick(getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View v) {
            onCategoryListener.onCategoryClick(getAdapterPosition());
        }
    }

    public class CategoriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTextbutton;
        private OnCategoryListener onCategoryListener;

        public CategoriesViewHolder(@NonNull View itemView, OnCategoryListener onCategoryListener) {
            super(itemView);
            mTextbutton = itemView.findViewById(R.id.category_button);

            this.onCategoryListener = onCategoryListener;
            // The button takes its own taps and sends them to onClick, so the row lambda below
            // only sees taps outside the button; both report the same position.
            mTextbutton.setOnClickListener(this);
            itemView.getRootView().setOnClickListener(v -> {
                if (onCategoryListener != null) {
                    onCategoryListener.onCategoryClick(getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View v) {
            onCategoryListener.onCategoryClick(getAdapterPosition());
        }
    }
}
