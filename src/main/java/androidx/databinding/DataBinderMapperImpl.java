package androidx.databinding;

/**
 * The app-level mapper that the data-binding compiler writes and DataBindingUtil loads: it hands
 * each layout to the app package's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new product.clicklabs.jugnoo.driver.DataBinderMapperImpl());
  }
}
