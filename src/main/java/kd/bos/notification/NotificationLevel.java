package kd.bos.notification;

/**
 * Three notification levels, each carrying its own integer from getLevel.
 */
public enum NotificationLevel {
	
	normal(1), important(2), center(3);
	
	private int level;
	
	NotificationLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}


}
