package com.garrino.learning.core.data;

/**
 * A media file, known on the media server by its okulus id. Two instances of the same media are
 * equal.
 */
public class MediaDataBase extends EntityDataBase {

    public enum MimeType {
        ALL,
        IMAGE
    }

    MediaDataBase(final int id) {
        super("media", id);
    }

    public String getOkulusId() {
        return getText("okulus_id");
    }

    public String getMimeType() {
        return getText("mime_type");
    }

    /**
     * The LIKE pattern of the mime types of that kind.
     */
    public static String getStringFromMimeType(final MimeType mimeType) {
        switch (mimeType) {
            case IMAGE:
                return "image/%";
            default:
                return "%";
        }
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof MediaDataBase && ((MediaDataBase) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
