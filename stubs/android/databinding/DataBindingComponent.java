// Stand-in for the data binding runtime (com.android.databinding:library): the component that
// the compiler would generate to hand binding adapters their instances. No adapter here needs one.
package android.databinding;

public interface DataBindingComponent {
}
