/*
 * Holds a username and password pair and checks them. checkFormat requires both fields to be
 * non-empty and the username to pass Apache Commons EmailValidator, while the two isValid methods
 * delegate to Functions.
 */
package com.selledor.ecodrive.authentication;

import com.selledor.ecodrive.utils.Functions;

import org.apache.commons.validator.routines.EmailValidator;

public class Credentials
{
	private String username = null;
	private String password = null;

	public Credentials(String username, String password)
	{
		super();
		this.setUsername(username);
		this.setPassword(password);
	}
	
	
	/**
	 * The null and empty checks come first, so the validator never receives null.
	 */
	public boolean checkFormat(){
		if(username == null || password == null  || username.isEmpty() || password.isEmpty())
			return false;
		if(!EmailValidator.getInstance().isValid(username))
			return false;
		return true;
	}
	
	public String getPassword()
	{
		return password;
	}

	public String getUsername()
	{
		return username;
	}
	
	/**
	 * 	Check if password is correct.
	 */
	public boolean isPasswordValid()
	{
		return Functions.validatePassword(this.password);
	}

	/**
	 * 	Check if username is correct.
	 */
	public boolean isUsernameValid()
	{
		return Functions.validateEmail(username);
	}

	/**
	 * Only the password can change after construction, because setUsername is private.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * 	Set username.
	 * @param username
	 */
	private void setUsername(String username)
	{
		this.username = username;
	}
}
