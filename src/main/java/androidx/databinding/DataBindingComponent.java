package androidx.databinding;

/**
 * The component interface that the data-binding compiler writes into each app; this app binds
 * no custom adapters, so it declares none.
 */
public interface DataBindingComponent {
}
