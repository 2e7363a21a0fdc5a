package tech.syledex.etravel.ui.bike.domain;

import java.util.List;

public class ImagUploadData {
    public Files data;

    public static class Files {
        public List<String> success;
    }
}
