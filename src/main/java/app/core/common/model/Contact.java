/*
 * A mutable holder of name, number and photo URI with no checks. The list screens match on name
 * and number, and ContactFragment passes all three to ContactDetail.
 */
package app.core.common.model;

/**
 * A phone contact: the number has its whitespace removed by whoever fills it.
 */
public class Contact {
    private String name;
    private String number;
    private String photoUri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }
}
