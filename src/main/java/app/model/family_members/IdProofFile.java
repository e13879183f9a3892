/*
 * Serializable wrapper whose only content is the numeric id of an ID-proof file, given at
 * construction.
 */
package app.model.family_members;

import java.io.Serializable;

public class IdProofFile implements Serializable {
    private int id;

    public IdProofFile(int idProofFile) {
        id = idProofFile;
    }
}
