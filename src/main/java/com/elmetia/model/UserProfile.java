/*
 * Plain profile fields; ApiJobsTest expects any null field to be left out of updates.
 */
package com.elmetia.model;

public class UserProfile {

	public String nickname;
	public String userToken;
	public String city;
	public String email;
	public String gender;

}
