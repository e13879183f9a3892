package app.model;

/**
 * An integer update flag with its feature text, both read-only.
 */
public class ForceUpdate {
    private int updateFlag;
    private String featureText;

    public int getUpdateFlag() {
        return updateFlag;
    }

    public String getFeatureText() {
        return featureText;
    }
}
