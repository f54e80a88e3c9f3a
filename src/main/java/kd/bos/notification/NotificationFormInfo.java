package kd.bos.notification;

/**
 * A system notification shown to a user: its id, title, content and level. Kept in
 * NotificationClientCache as JSON.
 */
public class NotificationFormInfo {

	private String id;
	private String title;
	private String content;
	private NotificationLevel level = NotificationLevel.normal;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public NotificationLevel getLevel() {
		return level;
	}

	public void setLevel(NotificationLevel level) {
		this.level = level;
	}
}
