/*
 * Carries one login request. Only setters are shown, so each field is set one by one, and a field
 * left unset stays null. Which fields the request needs depends on login_type.
 */
package cn.com.brasarix.multiscreen.data;

/**
 * Login request body. Field names are the JSON keys.
 */
public class LoginJson extends BaseJson {
	private String login_type; // "password" or "token"
	private String password;
	private String user_name;
	private String user_type;
	private String token;

	public void setLogin_type(String login_type) {
		this.login_type = login_type;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
