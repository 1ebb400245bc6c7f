/*
 * Shows the children of a category chosen on the first layer, with the parent's name as header,
 * and opens the third layer when a row that has children is tapped. The arguments must hold the
 * list under "categories" and may add "category name" and the bottom navigation item. Pull to
 * refresh is turned off because the list comes only from the arguments. onResume highlights the
 * navigation item from the arguments again each time the fragment returns.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import gr.renlelor.R;
import gr.renlelor.activities.MainActivity;
import gr.renlelor.adapters.CategoriesAdapter;
import gr.renlelor.model.ShoppingCategory;

import java.util.ArrayList;

public class SecondLayerCategoriesFragment extends Fragment implements CategoriesAdapter.OnCategoryListener {
    private Bundle bundle;
    private MainActivity mainActivity;
    private ArrayList<ShoppingCategory> shoppingCategories;
    private TextView categoryHeaderButton;
    private RecyclerView recyclerView;
    private int bottom_navigation_item = 0;

    public SecondLayerCategoriesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.categories_layout, container, false);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        // Turned off because this layer has nothing to reload; the layout is shared with the first
        // layer.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = view.findViewById(R.id.categories_recycler_view);
        categoryHeaderButton = view.findViewById(R.id.category_header);

        bundle = getArguments();

        mainActivity = (MainActivity) requireActivity();

        // The bundle is read here before any null check, so this fragment needs arguments. A
        // missing "categories" key gives an empty list.
        if (bundle.getParcelableArrayList("categories") != null) {
            shoppingCategories = bundle.getParcelableArrayList("categories");
        } else {
            shoppingCategories = new ArrayList<>();
        }
        if (bundle != null) {
            bottom_navigation_item = bundle.getInt("bottom_navigation_item");
        }
        setupHeaderButton();


        // The final argument is false here, where the first layer passes true.
        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(shoppingCategories, getContext(), SecondLayerCategoriesFragment.this, false);
        recyclerView.setAdapter(categoriesAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Divider lines are added on this layer and not on the first.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        return view;
    }

    private void setupHeaderButton() {
        categoryHeaderButton.setFocusable(false);
        categoryHeaderButton.setClickable(false);
        // The header shows the parent's name from the previous layer. Without that key the
        // layout's own text stays.
        if (bundle.get("category name") != null) {
            categoryHeaderButton.setText(bundle.getString("category name"));
        }

        categoryHeaderButton.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
    }

    @Override
    public void onCategoryClick(int position) {
        // Categories without children ignore taps. Children go under the same keys the first layer
        // uses, to MainActivity's third-layer opener.
        if (shoppingCategories.get(position).hasChildren()) {
            ArrayList<ShoppingCategory> childCategories = shoppingCategories.get(position).getChildCategories();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("categories", childCategories);
            bundle.putString("category name", shoppingCategories.get(position).getName());

            if (shoppingCategories.get(position).getUrl() != null) {
                bundle.putString("previous url", shoppingCategories.get(position).getUrl());
            }
            mainActivity.openThirdLayerCategories(bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleNavigation();
    }

    private void handleNavigation() {
        // The index is the one read from the arguments, or 0 when the key is absent.
        mainActivity.handleCheckedItem(bottom_navigation_item);
    }
}
