/*
 * Holds the channel-level data of one feed, filled in by setters that take raw strings. Text
 * fields are plain assignments, but author builds up across calls, categories and extensions grow
 * as lists, and the three numeric fields are parsed from text. The boolean fields only record that
 * an element was seen, not its value. Feed id, URL and version come from the constructor, which
 * also creates both lists, so add calls never meet a null list.
 */
package roses.structures;

import java.util.ArrayList;
import java.util.List;

public class Feed {

    protected int feedId ;
    protected String URL ;
    protected String link ;
    protected String title ;
    protected String guid ;
    protected String description ;
    protected String language ;
    protected String author ; //concatenation of every author set
    protected List<String[]> extensions ; //tag[0] :: tag[1] :: attributes :: value :: xPath
    /**
     * Numeric values stay 0 until a setter parses a valid integer, so 0 also stands for absent or
     * unparseable input.
     */
    protected int ttl = 0 ;
    protected int skipHours = 0 ;
    protected int skipDays = 0 ;
    /**
     * Presence flags: each starts false, and the setters below can only turn it true, never back
     * to false.
     */
    protected boolean lastPubDate = false ;
    protected boolean contributor = false ;
    protected boolean generator = false ;
    protected boolean icon = false ;
    protected boolean logo = false ;
    protected boolean copyright = false ;
    protected boolean rating = false ;
    protected boolean cloud = false ;
    protected boolean docs = false ;
    protected boolean webMaster = false ;
    protected boolean textInput = false ;

    protected String version ;

    protected List<String> categories ;

    /**
     * Both lists are created here so categories and extensions can be added at once; categories
     * starts with room for three entries but grows as needed.
     */
    public Feed(int feedId, String feedURL, String version){
        this.setFeedId(feedId) ;
        this.URL = feedURL ;
        this.version = version ;
        this.categories = new ArrayList<String>(3) ;
        this.extensions = new ArrayList<String[]>(0) ;
    }

    public String getURL() {
        return URL ;
    }

    /**
     * @param feedId the feedId to set
     */
    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    /**
     * @return the feedId
     */
    public int getFeedId() {
        return feedId;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    public void addCategory(String category) {
        categories.add(category) ;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this feed.
     */
    public List<String> getCategories() {
        return categories ;
    }


    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(String author) {
    	// The first call assigns the value and every later call appends with no separator, so
    	// setAuthor("Ann") then setAuthor("Bob") leaves "AnnBob".
    	if (this.author == null) this.author = author;
    	else this.author += author ;
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    public void setExtensions(String[] tag, String attributes, String value, String xPath) {
    	// Stores one five-element record in the order tag[0], tag[1], attributes, value, xPath;
    	// tag needs at least two elements or this line throws ArrayIndexOutOfBoundsException.
    	String[] ext = {tag[0], tag[1], attributes, value, xPath} ;
    	this.extensions.add(ext) ;
    }

    public List<String[]> getExtensions(){
    	return extensions ;
    }

    public void setTtl(String ttl){
        try {
            // Any parse failure, including null or text such as "abc", is swallowed and keeps the
            // previous value, so "60" sets 60 and a later "x" leaves 60; skipHours and skipDays
            // below follow the same rule.
            this.ttl = Integer.parseInt(ttl) ;
        } catch (Exception e) {}
    }

    public int getTtl(){
        return this.ttl ;
    }

    public void setSkipHours(String skipHours){
        try {
            this.skipHours = Integer.parseInt(skipHours) ;
        } catch (Exception e) {}
    }

    public int getSkipHours(){
        return this.skipHours ;
    }

    public void setSkipDays(String skipDays){
        try {
            this.skipDays = Integer.parseInt(skipDays) ;
        } catch (Exception e) {}
    }

    public int getSkipDays(){
        return this.skipDays ;
    }

    public void setLastPubDate(String lastPubDate){
        // Only a non-null, non-empty string sets the flag; an empty string leaves it as it was.
        if (lastPubDate != null && lastPubDate.length() > 0) this.lastPubDate = true ;
    }

    public boolean isLastPubDate(){
    	return lastPubDate ;
    }

    public void setContributor(String contributor){
        if (contributor != null && contributor.length() > 0) this.contributor = true ;
    }

    public boolean isContributor(){
    	return contributor ;
    }

    public void setGenerator(String generator){
        // Unlike the two setters above, an empty string also sets this flag; only null is ignored.
        if (generator != null) this.generator = true ;
    }

    public boolean isGenerator(){
    	return generator ;
    }

    public void setIcon(String icon){
    	// The argument is not read, so any call, even with null, sets the flag; the same holds for
    	// each setter from here down to setTextInput.
    	this.icon = true ;
    }

    public boolean isIcon(){
    	return icon ;
    }

    public void setLogo(String logo){
    	this.logo = true ;
    }

    public boolean isLogo(){
    	return logo ;
    }

    public void setRating(String rating){
    	this.rating = true ;
    }

    public boolean isRating(){
    	return rating ;
    }

    public void setCopyright(String copyright){
    	this.copyright = true ;
    }

    public boolean isCopyright(){
    	return copyright ;
    }

    public void setCloud(String cloud){
    	this.cloud = true ;
    }

    public boolean isCloud(){
    	return cloud ;
    }

    public void setDocs(String docs){
    	this.docs = true ;
    }

    public boolean isDocs(){
    	return docs ;
    }

    public void setWebMaster(String webMaster){
        this.webMaster = true ;
    }

    public boolean isWebMaster(){
    	return webMaster ;
    }

    public void setTextInput(String textInput){
    	this.textInput = true ;
    }

    public boolean isTextInput(){
    	return textInput ;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }


}
