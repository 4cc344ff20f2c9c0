/*
 * Resolves data-binding classes for five wallet and transaction layouts, and passes lookups for
 * other modules to the mappers of three libraries. A layout resource id is first turned into a
 * small local index. The root view's tag must then equal the expected tag string before the
 * matching binding class is built. getLayoutId does the reverse lookup, from a tag back to a
 * resource id. Both directions must list the same five layouts and the same tag strings, or a
 * binding will resolve one way but not the other.
 */
package product.clicklabs.jugnoo.driver;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.driver.databinding.FragmentWalletBindingImpl;
import product.clicklabs.jugnoo.driver.databinding.FragmentWalletTransactionBindingImpl;
import product.clicklabs.jugnoo.driver.databinding.LayoutItemRechargeTypeBindingImpl;
import product.clicklabs.jugnoo.driver.databinding.LayoutItemShowMoreBindingImpl;
import product.clicklabs.jugnoo.driver.databinding.LayoutTransactionItemBindingImpl;

import production.moto.driver.R;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for a missing key, so the local indices start at 1 and 0 means
   * "not a layout of this module".
   */
  private static final SparseIntArray layoutIdsByResource = new SparseIntArray(5);

  static {
    layoutIdsByResource.put(R.layout.fragment_wallet, 1);
    layoutIdsByResource.put(R.layout.fragment_wallet_transaction, 2);
    layoutIdsByResource.put(R.layout.layout_item_recharge_type, 3);
    layoutIdsByResource.put(R.layout.layout_item_show_more, 4);
    layoutIdsByResource.put(R.layout.layout_transaction_item, 5);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // These mappers cover layouts from the listed libraries, which this mapper does not map
    // itself.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.github.gcacace.signaturepad.DataBinderMapperImpl());
    result.add(new com.sydedex.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For example, R.layout.fragment_wallet gives 1 and goes to case 1, while a resource id from
    // another module gives 0 and ends at return null.
    int localizedLayoutId = layoutIdsByResource.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag tells which layout variant was inflated, so a view without a tag cannot be checked
      // and is rejected outright.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Only an exact tag match is accepted. A known layout with any other tag throws instead
          // of returning null, so a mismatched view never gets the wrong binding class.
          if ("layout/fragment_wallet_0".equals(tag)) {
            return new FragmentWalletBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_wallet is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/fragment_wallet_transaction_0".equals(tag)) {
            return new FragmentWalletTransactionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_wallet_transaction is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/layout_item_recharge_type_0".equals(tag)) {
            return new LayoutItemRechargeTypeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_item_recharge_type is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/layout_item_show_more_0".equals(tag)) {
            return new LayoutItemShowMoreBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_item_show_more is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/layout_transaction_item_0".equals(tag)) {
            return new LayoutTransactionItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_transaction_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for resource ids absent from layoutIdsByResource.
    return null;
  }

  /**
   * Multi-root variant: it only checks that the first view of a known layout has a tag, and
   * returns null on every path.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
      View[] view, int layoutId) {
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdsByResource.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    // InnerLayoutIdLookup is initialised on first access, so its map is filled only when
    // getLayoutId is first called.
    Integer tmpVal = InnerLayoutIdLookup.idsByTag.get(tag);
    // An unknown tag maps to 0, the same "not found" value used for resource ids above.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only the id 0 ("_all") exists: these layouts declare no variables.
    return localId == 0 ? "_all" : null;
  }

  /**
   * Holds the tag-to-resource map that mirrors layoutIdsByResource, kept in a nested class so it
   * loads lazily.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> idsByTag = new HashMap<String, Integer>(5);

    static {
      idsByTag.put("layout/fragment_wallet_0", R.layout.fragment_wallet);
      idsByTag.put("layout/fragment_wallet_transaction_0", R.layout.fragment_wallet_transaction);
      idsByTag.put("layout/layout_item_recharge_type_0", R.layout.layout_item_recharge_type);
      idsByTag.put("layout/layout_item_show_more_0", R.layout.layout_item_show_more);
      idsByTag.put("layout/layout_transaction_item_0", R.layout.layout_transaction_item);
    }
  }
}
