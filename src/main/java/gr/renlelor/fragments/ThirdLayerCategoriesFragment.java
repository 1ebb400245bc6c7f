/*
 * Lists shopping categories passed in through fragment arguments and turns taps into searches
 * through MainActivity. onCreateView reads "categories" and "bottom_navigation_item" from the
 * arguments, sets up the header and fills a RecyclerView whose CategoriesAdapter reports taps back
 * to onCategoryClick. The header is clickable only when categories exist and both "previous url"
 * and "category name" are present; a click then searches the previous URL. onResume marks the
 * bottom navigation item taken from the arguments.
 */
package gr.renlelor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.renlelor.R;
import gr.renlelor.activities.MainActivity;
import gr.renlelor.adapters.CategoriesAdapter;
import gr.renlelor.model.ShoppingCategory;

import java.util.ArrayList;

public class ThirdLayerCategoriesFragment extends Fragment implements CategoriesAdapter.OnCategoryListener {

    private RecyclerView recyclerView;
    private TextView categoryHeaderButton;
    private MainActivity mainActivity;
    private ArrayList<ShoppingCategory> shoppingCategories;
    private Bundle bundle;
    /**
     * Defaults to 0, and stays 0 when the arguments have no "bottom_navigation_item" key, because
     * Bundle.getInt returns 0 for a missing key.
     */
    private int bottom_navigation_item = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.categories_layout, container, false);
        // Pull-to-refresh from the shared layout is switched off, because the list on this screen
        // comes only from the arguments.
        view.findViewById(R.id.swipe_to_refresh).setEnabled(false);
        mainActivity = (MainActivity) requireActivity();
        recyclerView = view.findViewById(R.id.categories_recycler_view);
        categoryHeaderButton = view.findViewById(R.id.category_header);
        bundle = getArguments();

        // A missing "categories" list is replaced by an empty one, so the adapter and
        // setupHeaderButton always receive a non-null list.
        if (bundle.getParcelableArrayList("categories") != null) {
            shoppingCategories = bundle.getParcelableArrayList("categories");
        } else {
            shoppingCategories = new ArrayList<>();
        }

        if (bundle != null) {
            bottom_navigation_item = bundle.getInt("bottom_navigation_item");
        }

        setupHeaderButton();

        // This fragment is passed to the adapter as its listener, so taps arrive in
        // onCategoryClick with the row position.
        CategoriesAdapter adapter = new CategoriesAdapter(shoppingCategories, getContext(), this, false);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default, so
        // rows are separated by horizontal lines.
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        return view;
    }

    private void setupHeaderButton() {
        // The header becomes a plain title when there is nowhere to go back to: an empty list, a
        // null first entry, or a missing "previous url" or "category name". For example,
        // categories with "category name" but no "previous url" show the name with no arrow and no
        // listener.
        if (shoppingCategories == null || shoppingCategories.isEmpty() || shoppingCategories.get(0) == null || bundle.get("previous url") == null || bundle.get("category name") == null) {
            categoryHeaderButton.setFocusable(false);
            categoryHeaderButton.setClickable(false);
            if(bundle.get("category name") != null)
                categoryHeaderButton.setText(bundle.getString("category name"));
            // Clearing the compound drawables removes the arrow icon that the clickable branch
            // adds.
            categoryHeaderButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            categoryHeaderButton.setFocusable(true);
            categoryHeaderButton.setClickable(true);
            if(bundle.get("category name") != null)
                categoryHeaderButton.setText(bundle.getString("category name"));
            categoryHeaderButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_arrow_button), null);
        }
        // A listener is attached only when the branch above made the header clickable.
        if (categoryHeaderButton.isClickable()) {
            categoryHeaderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local Bundle shadows the field, so the arguments are reached through
                    // ThirdLayerCategoriesFragment.this.
                    Bundle bundle = new Bundle();
                    bundle.putString("search url", ThirdLayerCategoriesFragment.this.bundle.getString("previous url"));
                    mainActivity.searchAction(bundle);
                }
            });
        }
    }

    @Override
    public void onCategoryClick(int position) {
        // A category without a URL is ignored, so tapping it does nothing.
        if (shoppingCategories.get(position).getUrl() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("search url", shoppingCategories.get(position).getUrl());
            mainActivity.searchAction(bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleNavigation();
    }

    private void handleNavigation() {
        mainActivity.handleCheckedItem(bottom_navigation_item);
    }
}
