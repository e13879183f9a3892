/*
 * Lists the scenes shown inside the main view, each tied to a string resource id that is handed to
 * xu3.a whenever getContentDescription is called.
 */
package us.zoom.switchscene.ui.data;

import us.zoom.proguard.wp;
import us.zoom.proguard.xu3;
import us.zoom.videomeetings.R;

public enum MainInsideScene implements wp {
    /**
     * Ids are shared, so some scenes get identical descriptions; ShareViewerScene and
     * SharePresentScene both use the share text.
     */
    SperkerScene(R.string.zm_description_scene_normal),
    ShareViewerScene(R.string.zm_description_scene_share),
    SharePresentScene(R.string.zm_description_scene_share),
    SpotlightScene(R.string.zm_description_scene_normal),
    NormalImmersiveScene(R.string.zm_description_scene_normal),
    ImmersiveShareScene(R.string.zm_description_scene_normal),
    OffAirScene(R.string.zm_description_offair_267913),
    HostWillBeBackTipScene(R.string.zm_description_host_will_be_back_267913),
    CloudDocumentScene(R.string.zm_description_scene_normal),
    ProductionStudioScene(R.string.zm_description_scene_normal);

    /**
     * Holds a resource id, not text, fixed per constant.
     */
    private final int contentDescriptionStringId;

    MainInsideScene(int id) {
        contentDescriptionStringId = id;
    }

    @Override
    public String getContentDescription() {
        // Nothing is cached; every call looks the id up again.
        return xu3.a(contentDescriptionStringId);
    }
}
