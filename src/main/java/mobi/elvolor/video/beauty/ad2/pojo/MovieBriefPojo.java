/*
 * A mutable holder for one video, filled either from a JSON item or from a local database row. It
 * has plain getters and setters with no validation, so any field may be null.
 */
package mobi.elvolor.video.beauty.ad2.pojo;

public class MovieBriefPojo {
	
	private String ID;
	private String KeyWord;
	private String duration;
	private String imageUrl;
	private String videoPlayUrl;
	private String sourceName;
	private String movieName;
	
	/**
	 * The loaders below set this to "0" for entries from the network and "1" for rows from the
	 * local table.
	 */
	private Object starTag;
	/**
	 * Drawable resource id paired with starTag: star_0 with "0" and star_1 with "1".
	 */
	private int starImage;
	
	public String getKeyWord() {
		return KeyWord;
	}
	public void setKeyWord(String keyWord) {
		KeyWord = keyWord;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public Object getStarTag() {
		return starTag;
	}
	public void setStarTag(Object starTag) {
		this.starTag = starTag;
	}
	public int getStarImage() {
		return starImage;
	}
	public void setStarImage(int starImage) {
		this.starImage = starImage;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getVideoPlayUrl() {
		return videoPlayUrl;
	}
	public void setVideoPlayUrl(String videoPlayUrl) {
		this.videoPlayUrl = videoPlayUrl;
	}
	public String getSourceName() {
		return sourceName;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	public String getMovieName() {
		return movieName;
	}
	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}
}
