/*
 * Holds one site category record as four strings: category, main category, sub category and title.
 * Each field is read and written only through its plain getter and setter; the class does no
 * validation or derivation, and any field never set stays null.
 */
package caldedex.ir.caldedex;

public class WebsiteCategory {
    private String category;

    public String getCategory() {
        return category;
    }

    public String getMainCategroy() {
        return mainCategroy;
    }

    public String getSubCategroy() {
        return subCategroy;
    }

    public String getTitle() {
        return title;
    }

    private String mainCategroy;
    private String subCategroy;
    private String title;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMainCategroy(String mainCategroy) {
        this.mainCategroy = mainCategroy;
    }

    public void setSubCategroy(String subCategroy) {
        this.subCategroy = subCategroy;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
