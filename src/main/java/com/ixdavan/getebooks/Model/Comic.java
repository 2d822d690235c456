/*
 * Holds one publication or collection parsed from a Gson JsonObject, plus the state needed to read
 * it offline. A collection keeps its children in publications. The constructor builds each child
 * recursively, tags it with kind "collection" and links it back through collectionComicFather,
 * which getNextCollextionComic, getCategoriesNames and getAuthorsNames then test. Downloaded
 * copies are rebuilt from the files in downloaded_path, whose first letter marks a thumbnail, a
 * full page or the cover. Reading progress lives both in book_mark, used by has_bookmark and
 * percentageRead, and in the lastReaded flag of a ComicPage, which setLastPageReaded updates.
 */
package com.ixdavan.getebooks.Model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Item;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Comic implements Serializable,Item {
    private int id;
    private String name;
    private String synopsis;
    private ArrayList<Author> authors;
    private int pageCount;
    private int rating;
    private String cover_url;
    private String cover_large_url;
    private int userRate;
    /**
     * Defaults to an empty path rather than null, so new File(getDownloaded_path()) in the offline
     * loaders never gets a null argument.
     */
    private String downloaded_path = "";
    private int demo_pages;
    private String share_url;
    private int viewCounts;
    private int download_size;
    private boolean favourite;

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public Date getPublished() {
        return published;
    }

    public void setPublished(Date published) {
        this.published = published;
    }

    public int getBook_mark() {
        return book_mark;
    }

    public void setBook_mark(int book_mark) {
        this.book_mark = book_mark;
    }

    /**
     * Stays null when published_at is absent or cannot be parsed.
     */
    private Date published = null;
    private String demo_message;


    private boolean isDemo;
    /**
     * 0 means no bookmark for has_bookmark. Values parsed from JSON are stored one above the
     * number received, so a received 0 becomes 1 and still counts as a bookmark.
     */
    private int book_mark = 0;
    public boolean has_bookmark() {
        return book_mark != 0;
    }

    //Paquetes
    private String collection_banner;
    private String kind;
    /**
     * Starts as an empty list in both constructors, so size() and iteration work on a comic that
     * is not a collection.
     */
    private ArrayList<Comic> publications = new ArrayList<>();


    private String publication_id;
    private String collection_name;
    private int collection_id;
    private int next_collection_id;

    /**
     * Set only on children built from a collection's publications array. It is null for the
     * collection itself and for standalone comics, which is how the name methods tell a collection
     * from its children. Java serialization keeps this parent-child cycle as shared references.
     */
    private Comic collectionComicFather;

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * Read only inside the published_at branch of the JSON constructor, so JSON without
     * published_at leaves it false even when is_free is present.
     */
    private boolean free;

    private boolean isDownloadable;


    /**
     * Finds this comic's id among the father's children and returns the child after it. For
     * example, with children ids 7, 9 and 12, id 9 returns comic 12. It returns null with no
     * father or no match.
     */
    public Comic getNextCollextionComic() {
        try {
            if(collectionComicFather != null) {
                for (int i = 0; i < collectionComicFather.getPublications().size(); i++) {
                    if(id == collectionComicFather.getPublications().get(i).getId()) {
                        // For the last child, get(i + 1) throws IndexOutOfBoundsException, which
                        // the catch below turns into null.
                        return collectionComicFather.getPublications().get(i + 1);
                    }
                }
            }
            return null;
        }catch(Exception ex){
            return null;
        }
    }

    public int getNext_collection_id(int id){
        return next_collection_id;

    }

    public void setNext_collection_id(int next_collection_id) {
        this.next_collection_id = next_collection_id;
    }

    public String getCollection_name() {
        return collection_name;
    }

    public void setCollection_name(String collection_name) {
        this.collection_name = collection_name;
    }

    public int getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(int collection_id) {
        this.collection_id = collection_id;
    }

    public ArrayList<ComicPage> getComic_thumb() {
        return comic_thumb;
    }

    public void setComic_thumb(ArrayList<ComicPage> comic_thumb) {
        this.comic_thumb = comic_thumb;
    }

    private ArrayList<ComicPage> comic_thumb;
    /**
     * Needs comicPages to be non-null. A page left with null annotations gets a fresh empty
     * Annotation the next time getAnnotations is called.
     */
    public void clearAnottations(){
        for (int i = 0; i < comicPages.size(); i++) {
            comicPages.get(i).setAnnotations(null);
        }
    }

    public Comic() {

    }

    /**
     * Looks only at the singleton user's downloaded list, not at this instance's fields, and
     * returns the first entry with a matching id or null.
     */
    public Comic getComicById(int comicId) {
        Singleton singleton = Singleton.getInstance();
        for (int i = 0; i < singleton.getUser().getDownloadedComics().size(); i++) {
            if(singleton.getUser().getDownloadedComics().get(i).getId() == comicId){
                return singleton.getUser().getDownloadedComics().get(i);
            }
        }
        return null;
    }

    /**
     * Same scan as getComicById, reporting only whether a match exists.
     */
    public boolean isDownloaded(int comicId) {
        Singleton singleton = Singleton.getInstance();
        for (int i = 0; i < singleton.getUser().getDownloadedComics().size(); i++) {
            if(singleton.getUser().getDownloadedComics().get(i).getId() == comicId){
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds comic_thumb from files whose names start with 't' or 'T' in the download directory.
     * It leaves an empty list when the directory cannot be listed.
     */
    public void initThumbsOffline(){
        if(comic_thumb == null){
           comic_thumb = new ArrayList<>();
        }
        // Clearing first means a repeated call replaces the thumbnails instead of adding
        // duplicates.
        comic_thumb.clear();
        File dir = new File(getDownloaded_path());
        File[] directoryListing = dir.listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read. In that
        // case the loop and the sort are skipped.
        if (directoryListing != null) {
            for (File child : directoryListing) {
                if( child.getName().substring(0,1).equalsIgnoreCase("t")){
                    String imagePath = child.getAbsolutePath();
                    ComicPage c = new ComicPage();
                    // A name such as t_3_101.jpg gives index 3 and id 101. A matching file without
                    // two underscores or with non-numeric parts throws out of this method.
                    String[] parts = child.getName().split("_");
                    c.setIndex(Integer.parseInt(parts[1]));
                    String part3 = parts[2];
                    String number = part3.replace(".jpg","");
                    c.setId(Integer.valueOf(number));
                    c.setThumbnail_path(imagePath);
                    comic_thumb.add(c);
                }
            }
            // Sorting by index is needed because listFiles returns entries in no guaranteed order.
            Collections.sort(comic_thumb, new Comparator<ComicPage>() {
                @Override
                public int compare(ComicPage comicp1, ComicPage comicp2) {
                    return comicp1.getIndex() - comicp2.getIndex();
                }
            });
        }

    }

    /**
     * Same parsing as initThumbsOffline, but for files starting with 'f' or 'F', and it fills
     * image_path. comicPages must already be non-null, which the JSON constructor's last step or
     * setComicPages ensures.
     */
    public void initComicPagesOffline(){
        comicPages.clear();
        File dir = new File(getDownloaded_path());
        File[] directoryListing = dir.listFiles();
        if (directoryListing != null) {
            for (File child : directoryListing) {
                if( child.getName().substring(0,1).equalsIgnoreCase("f")){
                    String imagePath = child.getAbsolutePath();
                    ComicPage c = new ComicPage();
                    String[] parts = child.getName().split("_");
                    c.setIndex(Integer.parseInt(parts[1]));
                    String part3 = parts[2];
                    String number = part3.replace(".jpg","");
                    c.setId(Integer.valueOf(number));
                    c.setImage_path(imagePath);
                    comicPages.add(c);
                }
            }
            Collections.sort(comicPages, new Comparator<ComicPage>() {
                @Override
                public int compare(ComicPage comicp1, ComicPage comicp2) {
                    return comicp1.getIndex() - comicp2.getIndex();
                }
            });
        }

    }

    /**
     * Returns the absolute path of a file starting with 'c' or 'C'. When several match, the last
     * one listed wins, and it returns an empty string when there is none or the directory cannot
     * be listed.
     */
    public String getCoverPath(){
        String coverpath = "";
        File dir = new File(getDownloaded_path());
        File[] directoryListing = dir.listFiles();
        if (directoryListing != null) {
            for (File child : directoryListing) {
                if( child.getName().substring(0,1).equalsIgnoreCase("c")){
                    coverpath = child.getAbsolutePath();
                }
            }
        }

        return coverpath;
    }

    /**
     * Joins category names with " - ". A collection instead reports its child count, e.g. 3
     * publications gives "3 Comics"; its children, which carry its kind, join their categories.
     * kind must be non-null here.
     */
    public String getCategoriesNames() {
        String categorie = "";
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                Categorie c = categories.get(i);
                if (i == 0) {
                    categorie = c.getName();
                } else {
                    categorie = categorie + " - " + c.getName();
                }
            }

        }
        if (kind.equalsIgnoreCase("collection") && collectionComicFather == null){
            return String.valueOf(publications.size()) + " Comics";
        }
        return categorie;
    }

    /**
     * Divides the byte count by 1024000 and keeps two decimals. For example, 2048000 gives "2.00
     * mb". String.format uses the default locale, so the decimal separator may be a comma.
     */
    public String getDownload_size() {
        String result =  String.format("%.2f", download_size / 1024000.0);
        return result + " mb";
    }

    public void setDownload_size(int download_size) {
        this.download_size = download_size;
    }

    private String year;
    public void separateThumbs(){
        ArrayList<ComicPage> clone = new ArrayList<>(comicPages);
        comic_thumb = new ArrayList<>();
        for (int i = 0; i < clone.size(); i++) {
            comicPages.get(i).getImage_url().isEmpty();
        }

    }


    public void getYear() {
    }


    /**
     * Stays null unless the JSON has a non-null categories array or the field is otherwise set.
     * getCategoriesNames checks for null.
     */
    private ArrayList<Categorie> categories;
    /**
     * Null after the no-argument constructor, or when the JSON constructor throws before its last
     * step, until setComicPages is called.
     */
    private ArrayList<ComicPage> comicPages;

    public boolean isDemo() {
        return isDemo;
    }

    public void setDemo(boolean demo) {
        isDemo = demo;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    /**
     * Returns the numeric id as text, not the publication_id field filled by the JSON constructor
     * or the setter.
     */
    public String getPublication_id() {
        return String.valueOf(id);
    }

    public void setPublication_id(String publication_id) {
        this.publication_id = publication_id;
    }


    /**
     * These four flags answer the Item interface, marking this object as a comic and nothing else.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isAuthor() {
        return false;
    }

    @Override
    public boolean isCategorie() {
        return false;
    }

    @Override
    public boolean isComic() {
        return true;
    }

    /**
     * Creates an empty page list if none exists, then returns the first page flagged as last read,
     * or null when no page is flagged.
     */
    public ComicPage getLastPageReaded() {
        if (comicPages == null) {
            comicPages = new ArrayList<>();
        }
        for (int i = 0; i < getComicPages().size(); i++) {
            if (comicPages.get(i).isLastReaded()) {
                return comicPages.get(i);
            }

        }
        return null;
    }

    public String getDemo_message() {
        return demo_message;
    }

    public void setDemo_message(String demo_message) {
        this.demo_message = demo_message;
    }

    /**
     * Copies each key only when it is present and not JSON null. Absent numbers stay 0, strings
     * stay null and booleans stay false, apart from the fields that have their own defaults.
     */
    public Comic(JsonObject jsonObject) {
        try {
            if (jsonObject.has("share_url") && !jsonObject.get("share_url").isJsonNull()) {
                this.share_url = jsonObject.get("share_url").getAsString();
            }

            if (jsonObject.has("categories") && !jsonObject.get("categories").isJsonNull()) {
                if (this.categories == null) {
                    this.categories = new ArrayList<>();

                }
                JsonArray jsonArray = jsonObject.get("categories").getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    Categorie categorie = new Categorie(jsonArray.get(i).getAsJsonObject());
                    this.categories.add(categorie);
                }
            }

            if (jsonObject.has("views_count") && !jsonObject.get("views_count").isJsonNull()) {
                this.viewCounts = jsonObject.get("views_count").getAsInt();
            }

            if (jsonObject.has("download_size") && !jsonObject.get("download_size").isJsonNull()) {
                this.download_size = jsonObject.get("download_size").getAsInt();
            }

            if (jsonObject.has("kind") && !jsonObject.get("kind").isJsonNull()) {
                this.kind = jsonObject.get("kind").getAsString();
            }

            if (jsonObject.has("banner") && !jsonObject.get("banner").isJsonNull()) {
                this.collection_banner = jsonObject.get("banner").getAsString();
            }

            if (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) {
                this.id = jsonObject.get("id").getAsInt();
            }

            if (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) {
                this.name = jsonObject.get("name").getAsString();
            }

            if (jsonObject.has("synopsis") && !jsonObject.get("synopsis").isJsonNull()) {
                this.synopsis = jsonObject.get("synopsis").getAsString();
            }

            if (jsonObject.has("page_count") && !jsonObject.get("page_count").isJsonNull()) {
                this.pageCount = jsonObject.get("page_count").getAsInt();
            }

            if (jsonObject.has("rating") && !jsonObject.get("rating").isJsonNull()) {
                this.rating = jsonObject.get("rating").getAsInt();
            }

            if (jsonObject.has("demo_pages") && !jsonObject.get("demo_pages").isJsonNull()) {
                this.demo_pages = jsonObject.get("demo_pages").getAsInt();
            }

            if (jsonObject.has("cover") && !jsonObject.get("cover").isJsonNull()) {
                this.cover_url = jsonObject.get("cover").getAsString();
            }
            if (jsonObject.has("cover_large") && !jsonObject.get("cover_large").isJsonNull()) {
                this.cover_large_url = jsonObject.get("cover_large").getAsString();
            }
            if (jsonObject.has("publication_id") && !jsonObject.get("publication_id").isJsonNull()) {
                this.publication_id = jsonObject.get("publication_id").getAsString();
            }

            if (jsonObject.has("is_demo") && !jsonObject.get("is_demo").isJsonNull()) {
                this.isDemo = jsonObject.get("is_demo").getAsBoolean();
            }

            if (jsonObject.has("demo_message") && !jsonObject.get("demo_message").isJsonNull()) {
                this.demo_message = jsonObject.get("demo_message").getAsString();
            }

            if (jsonObject.has("is_downlodable") && !jsonObject.get("is_downlodable").isJsonNull()) {
                this.isDownloadable = jsonObject.get("is_downlodable").getAsBoolean();
            }

            //Parse the published at date string into a Date
            if (jsonObject.has("published_at") && !jsonObject.get("published_at").isJsonNull()) {
                if(jsonObject.has("is_free") && !jsonObject.get("is_free").isJsonNull()){
                    this.free = jsonObject.get("is_free").getAsBoolean();
                }
                try {
                    // A new formatter is made on each call because SimpleDateFormat is not
                    // thread-safe. parse reads only the year-month-day prefix and ignores any text
                    // after it.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(jsonObject.get("published_at").getAsString());
                    this.published = date;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // id and name are parsed above this block, so each child gets the collection's id and
            // name. Moving this block earlier would give the children 0 and null.
            if (jsonObject.has("publications") && !jsonObject.get("publications").isJsonNull()) {
                    JsonArray jsonArray = jsonObject.get("publications").getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each child goes through this same constructor, so a child's own
                        // publications array would nest in the same way.
                        Comic c = new Comic(jsonArray.get(i).getAsJsonObject());
                        c.setKind("collection");
                        c.setCollection_id(this.id);
                        c.setCollection_name(this.getName());
                        c.setCollectionComicFather(this);

                        // A book_mark on the child's JSON entry overrides any value the child read
                        // from its own account object. Integer.parseInt on the string form accepts
                        // both a number and a numeric string, and the stored value is one higher,
                        // so 4 becomes 5.
                        if(jsonObject.get("publications").getAsJsonArray().get(i).getAsJsonObject().has("book_mark")) {
                            if(!jsonObject.get("publications").getAsJsonArray().get(i).getAsJsonObject().get("book_mark").isJsonNull()) {
                                c.book_mark = Integer.parseInt(jsonObject.get("publications").getAsJsonArray().get(i).getAsJsonObject().get("book_mark").getAsString());
                                c.book_mark++;
                            }
                        }

                        this.publications.add(c);
                    }
            }

            if (jsonObject.has("authors") && !jsonObject.get("authors").isJsonNull()) {
                    // A new list replaces any earlier one, so each Author comes from this array
                    // alone.
                    this.authors = new ArrayList<>();
                    for (int i = 0; i < jsonObject.get("authors").getAsJsonArray().size(); i++) {
                        Author author = new Author(jsonObject.get("authors").getAsJsonArray().get(i).getAsJsonObject());
                        this.authors.add(author);
                    }
            }

            if (jsonObject.has("account") && !jsonObject.get("account").isJsonNull()) {
                JsonObject user = jsonObject.get("account").getAsJsonObject();
                if(user.has("score") && !user.get("score").isJsonNull()){
                    this.userRate = user.get("score").getAsInt();
                }
                // isJsonPrimitive skips a null, object or array value. A received 0 is stored as
                // 1, so has_bookmark reports true even for the first page.
                if(user.has("book_mark") && user.get("book_mark").isJsonPrimitive()){
                    this.book_mark = user.get("book_mark").getAsInt();
                    this.book_mark++;
                }
                if(user.has("favorite") && !user.get("favorite").isJsonNull()){
                    this.favourite = user.get("favorite").getAsBoolean();
                }
            }
            // Pages are not read from JSON here. The list starts empty and is filled later, for
            // example by initComicPagesOffline or setComicPages.
            comicPages = new ArrayList<>();
        }catch (Exception ex){
            // Malformed data: keep whatever was parsed so far.
        }
    }


    /**
     * Integer percent of book_mark over pageCount, capped at 100. For example, book_mark 5 of 20
     * pages gives 25, and 1 of 3 gives 33 after truncation. A pageCount of 0 reports 100.
     */
    public int percentageRead(){
        if(pageCount == 0){
            return 100;
        }else {
            int p = (this.book_mark * 100) / this.pageCount;
            if(p > 100){
                p = 100;
            }
            return p;
        }
    }

    /**
     * Needs comicPages to be non-null. Every page's flag is cleared first so that at most the
     * chosen index ends up flagged.
     */
    public void setLastPageReaded(int index) {
        //Clear if someone is set as last reading.
        for (int i = 0; i < comicPages.size(); i++) {
            comicPages.get(i).setLastReaded(false);
        }

        //Set as last reading if the index is 0:
        if(index == 0){
            // With index 0 and at least one page, the first list entry is flagged and the method
            // returns early, so book_mark keeps its previous value. With index 0 and no pages, the
            // method goes on and sets book_mark to 0.
            if(comicPages.size() > 0){
                comicPages.get(0).setLastReaded(true);
                return;
            }
        }
        // Every page whose index equals the argument is flagged. When none matches, no page is
        // flagged, but book_mark is still set below.
        for (int i = 0; i < comicPages.size(); i++) {
            if(comicPages.get(i).getIndex() == index){
                comicPages.get(i).setLastReaded(true);
            }
        }
        //Finally set as read.
        this.book_mark = index;
    }

    public ArrayList<ComicPage> getComicPages() {
        return this.comicPages;
    }

    public void setComicPages(ArrayList<ComicPage> comicPages) {
        this.comicPages = comicPages;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSynopsis() {
        return this.synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getCover_url() {
        return this.cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getCover_large_url() {
        return this.cover_large_url;
    }

    public void setCover_large_url(String cover_large_url) {
        this.cover_large_url = cover_large_url;
    }

    /**
     * Joins full names with " - ". It reads the authors field directly, not through getAuthors, so
     * authors and kind must be non-null. A collection returns "Colección" instead; its children,
     * which carry its kind, return their own authors.
     */
    public String getAuthorsNames() {
        String author = "";
        for (int i = 0; i < authors.size(); i++) {
            if (i == 0) {
                author = authors.get(i).getFullName();
            } else {
                author = author + " - " + authors.get(i).getFullName();
            }
        }
        if(this.kind.equalsIgnoreCase("collection") && collectionComicFather == null){
            return "Colección";
        }else {
            return author;
        }
    }

    /**
     * Creates and stores an empty list when authors is null, so later calls return that same list.
     * getAuthorsNames reads the field directly and does not get this default.
     */
    public ArrayList<Author> getAuthors() {
        if(authors == null){
            this.authors = new ArrayList<>();
        }
        return authors;
    }

    public void setAuthors(ArrayList<Author> authors) {
        this.authors = authors;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getRating() {
        return this.rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getUserRate() {
        return userRate;
    }

    public void setUserRate(int userRate) {
        this.userRate = userRate;
    }

    public String getDownloaded_path() {
        return downloaded_path;
    }

    public void setDownloaded_path(String downloaded_path) {
        this.downloaded_path = downloaded_path;
    }

    public int getViewCounts() {
        return viewCounts;
    }

    public void setViewCounts(int viewCounts) {
        this.viewCounts = viewCounts;
    }

    public int getDemo_pages() {
        return demo_pages;
    }

    public void setDemo_pages(int demo_pages) {
        this.demo_pages = demo_pages;
    }

    public String getCollection_banner() {
        return collection_banner;
    }

    public void setCollection_banner(String collection_banner) {
        this.collection_banner = collection_banner;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public ArrayList<Comic> getPublications() {
        return publications;

    }
    public void setPublications(ArrayList<Comic> publications) {
        this.publications = publications;
    }

    public Comic getCollectionComicFather() {
        return collectionComicFather;
    }

    public void setCollectionComicFather(Comic collectionComicFather) {
        this.collectionComicFather = collectionComicFather;
    }

    public boolean isDownloadable() {
        return isDownloadable;
    }

    public void setDownloadable(boolean downloadable) {
        isDownloadable = downloadable;
    }
}
