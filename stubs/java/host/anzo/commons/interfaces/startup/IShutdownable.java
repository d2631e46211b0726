// Stand-in for the maker's startup interfaces (see README).
package host.anzo.commons.interfaces.startup;

public interface IShutdownable {
    void onShutdown();
}
