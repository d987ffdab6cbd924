package ixrotix.app;

public interface RefreshCallback {

    /**
     * @return The label to show
     */
    public String getLabel();

    /**
     * Performs the refresh.
     */
    public void onRefresh();
}
