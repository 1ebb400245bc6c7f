/*
 * Shows the top level of a shopping category tree as a list and opens the next level when a row
 * that has children is tapped. onCreateView reads the initial category list and the bottom
 * navigation item from the fragment arguments. It falls back to an empty list and item 0, then
 * gives the list to a CategoriesAdapter with this fragment as the click listener. Pull to refresh
 * replaces both the field and the adapter's list with categories from the API, so later taps index
 * the list that is on screen. onResume highlights the navigation item again each time the fragment
 * returns.
 */
package gr.renlelor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import gr.renlelor.R;
import gr.renlelor.activities.MainActivity;
import gr.renlelor.adapters.CategoriesAdapter;
import gr.renlelor.model.MediaMenuResponse;
import gr.renlelor.model.ShoppingCategory;
import gr.renlelor.network.ApiEndpointInterface;
import gr.renlelor.network.CallbackResponse;
import gr.renlelor.network.CallbackResponseInterface;
import gr.renlelor.network.RetrofitClientInstance;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FirstLayerCategoriesFragment extends Fragment implements CategoriesAdapter.OnCategoryListener {
    private Bundle bundle;
    private MainActivity mainActivity;
    private ArrayList<ShoppingCategory> shoppingCategories;
    private CategoriesAdapter categoriesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView categoryHeaderButton;
    private RecyclerView recyclerView;
    /**
     * Index handed to MainActivity.handleCheckedItem; it stays 0 when there are no arguments or
     * the key is absent, because getInt also returns 0 for a missing key.
     */
    private int bottom_navigation_item = 0;

    public FirstLayerCategoriesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.categories_layout, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        recyclerView = view.findViewById(R.id.categories_recycler_view);
        categoryHeaderButton = view.findViewById(R.id.category_header);
        bundle = getArguments();

        // requireActivity throws if the fragment is not attached, and the cast requires the host
        // to be MainActivity, which supplies navigation, the share bar and the next category
        // layer.
        mainActivity = (MainActivity) requireActivity();

        // A missing bundle or a missing "categories" key both yield an empty list, so the adapter
        // and onCategoryClick never work on null.
        if (bundle != null && bundle.getParcelableArrayList("categories") != null) {
            shoppingCategories = bundle.getParcelableArrayList("categories");
        } else {
            shoppingCategories = new ArrayList<>();
        }
        if (bundle != null) {
            bottom_navigation_item = bundle.getInt("bottom_navigation_item");
        }
        setupHeaderButton();

        mainActivity.hideShareBar();

        // The final argument is true here and false in SecondLayerCategoriesFragment.
        categoriesAdapter = new CategoriesAdapter(shoppingCategories, getContext(), FirstLayerCategoriesFragment.this, true);
        recyclerView.setAdapter(categoriesAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(this::refreshCategories);

        return view;
    }

    /**
     * The header is an inert label with the default text and no icons, whereas the second layer
     * puts the parent category's name here.
     */
    private void setupHeaderButton() {
        categoryHeaderButton.setFocusable(false);
        categoryHeaderButton.setClickable(false);
        categoryHeaderButton.setText(R.string.default_header_button);
        categoryHeaderButton.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
    }

    @Override
    public void onCategoryClick(int position) {
        // Tapping a category without children does nothing. The keys "categories" and "category
        // name" are the ones SecondLayerCategoriesFragment reads, and "previous url" is added only
        // when the category has a URL.
        if (shoppingCategories.get(position).hasChildren()) {
            ArrayList<ShoppingCategory> childCategories = shoppingCategories.get(position).getChildCategories();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("categories", childCategories);
            bundle.putString("category name", shoppingCategories.get(position).getName());

            if (shoppingCategories.get(position).getUrl() != null) {
                bundle.putString("previous url", shoppingCategories.get(position).getUrl());
            }
            mainActivity.openSecondLayerCategories(bundle);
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

    private void refreshCategories() {
        // A new service proxy is created on every refresh from the shared Retrofit instance.
        ApiEndpointInterface apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiEndpointInterface.class);
        Call<MediaMenuResponse> call = apiService.getCategories();
        call.enqueue(new CallbackResponse<>(new CallbackResponseInterface<MediaMenuResponse>() {
            @Override
            public void onSuccess(Response<MediaMenuResponse> response) {
                // The spinner is stopped before the body is checked, so it also stops when the
                // body or its inner response is null; in that case the list on screen is kept.
                swipeRefreshLayout.setRefreshing(false);
                if (response.body() != null) {
                    if (response.body().getResponse() != null) {
                        // The field is replaced as well as the adapter's list, so onCategoryClick
                        // indexes the same items the user sees.
                        shoppingCategories = response.body().getResponse().getCategories();
                        categoriesAdapter.setShoppingCategories(shoppingCategories);
                    }
                }
            }
            @Override
            public void onFailure(Response<MediaMenuResponse> response) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // The error body is parsed as JSON of the form {"error":{"message":...}}. If
                    // the body is missing or has another shape, the exception's own message is
                    // shown instead.
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    Toast.makeText(getActivity(), jObjError.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }));
    }
}
