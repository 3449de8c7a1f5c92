package app.inapp.core.display.component;

/**
 * Component built by MessageLoader.LoaderBuilder.
 */
public interface InAppComponent {
}
