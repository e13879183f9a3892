/*
 * Holds one profile's id, name, relation, image URL, medantaId and unread count, all fixed by the
 * constructor.
 */
package app.model;

/**
 * One row of the drawer's profile list, built in code rather than read from JSON.
 */
public class FamilyData {
    private int id;
    private String name;
    private String relation;
    private String imageUrl;
    private String medantaId;
    /**
     * The count is taken as given; this class never changes it.
     */
    private int unreadUpdatesCount;
    /**
     * Set only through setSelectedFamilyMember and never read here; until then it is null, since
     * the constructor leaves it unset.
     */
    private FamilyData selectedFamilyMember;

    public FamilyData(int id, String name, String relation, String imageUrl, String medantaId, int unreadUpdatesCount) {
        this.id = id;
        this.name = name;
        this.relation = relation;
        this.imageUrl = imageUrl;
        this.medantaId = medantaId;
        this.unreadUpdatesCount = unreadUpdatesCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMedantaId() {
        return medantaId;
    }

    public int getUnreadUpdatesCount() {
        return unreadUpdatesCount;
    }

    public void setSelectedFamilyMember(FamilyData selectedFamilyMember) {
        this.selectedFamilyMember = selectedFamilyMember;
    }
}
