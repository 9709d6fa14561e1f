/*
 * A user with a login nickname, an email and a display name; getType reports it as USER.
 */
package net.obvaza.mgmt.api.xml;

/**
 * An OpenAir user, known by its login (nickname) and email address
 */
public class User extends AbstractEntity {
	private static final long serialVersionUID = 4410917237958376520L;
	private String nickname;
	private String email;
	private String name;

	public User() {
	}

	/**
	 * Sets no id, unlike Customer's constructor; the name stays null until setName is called.
	 */
	public User(String nickname, String email) {
		this.nickname = nickname;
		this.email = email;
	}

	@Override
	public EntityType getType() {
		return EntityType.USER;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
