/*
 * Models one account with a box number, first and last names and a mapping, passes it between
 * components as a Parcelable, and sorts lists of it. The user name is not kept as given: each
 * getUserName call rebuilds it from the first and last name and stores the result. toString, the
 * display label, parceling and ordering all go through that call. Parcel writing and reading use
 * the same fixed field order, so the two must change together.
 */
package com.ixlelio.smartalert2020.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountEntity implements Parcelable, Comparable<AccountEntity>{

    public String mapping;
    public String userName;
    public String boxNumber;
    public String firstName;
    public String lastName;

    public AccountEntity() {
    }

    /**
     * Type 1 returns the mapping; 0 and any other value return the first name.
     */
    public String getNameByType(int type){
        switch (type){
            case 0:
                return firstName;
            case 1:
                return mapping;
            default:
                return firstName;
        }
    }

    public void setBoxNumber(String boxNumber) {
        this.boxNumber = boxNumber;
    }

    public String getFirstName() {
        return firstName;
    }
    public String getLastName() {
        return lastName;
    }
    public String getMapping() {
        return mapping;
    }

    @Override
    public String toString() {
        return "AccountEntity [mapping=" + mapping + ", userName=" + getUserName() + ", boxNumber=" + boxNumber + ", firstName=" +firstName+", "
                + "lastName="+lastName +", displayLabel=" + getDisplayLabel() +"]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as user name, first, last, box number, mapping. The Parcel
        // constructor reads them back in exactly this order, so adding or moving a field means
        // changing both sides.
        dest.writeString(getUserName());
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(boxNumber);
        dest.writeString(mapping);
    }

    public static final Creator<AccountEntity> CREATOR = new Creator<AccountEntity>() {
        public AccountEntity createFromParcel(Parcel dest) {
            return new AccountEntity(dest);
        }
        public AccountEntity[] newArray(int size) {
            return new AccountEntity[size];
        }
    };

    public AccountEntity(Parcel source) {
        // The user name restored here is replaced on the next getUserName call by one rebuilt from
        // the names read below.
        this.userName	= source.readString();
        firstName	= source.readString();
        lastName		= source.readString();
        boxNumber	= source.readString();
        mapping		= source.readString();
    }

    /**
     * For box "12" with names "Ann" and "Lee", this gives "12 Ann Lee".
     */
    public String getDisplayLabel() {
        return boxNumber + " " + getUserName();
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public void setMapping(String mapping) {
        this.mapping = mapping;
    }

    public String getBoxNumber() {
        return boxNumber;
    }
    /**
     * "Ann" and "Lee" give "Ann Lee", "" and "Lee" give "Lee", and null and null give "". The
     * result is also written into the userName field.
     */
    public String getUserName() {
        //This is for ordering the display of account			
        if(!"".equals(firstName) && firstName != null && !"".equals(lastName) && lastName != null){
            //Full  usernane
            userName = firstName + " " + lastName;
        }else{
            //username by each
            if(!"".equals(firstName) && firstName != null) {
                userName = firstName;
            }else if(!"".equals(lastName) && lastName != null) {
                userName = lastName;
            }else{
                userName = "";
            }
        }
        return userName;
    }
    /**
     * Compares two accounts by box number. Numeric box numbers sort after non-numeric ones;
     * equal numbers and non-numeric pairs are ordered by user name.
     */
    @Override
    public int compareTo(AccountEntity compareAccount) {
        boolean isNumericBoxNumber = this.isNumeric(boxNumber);
        boolean isNumericCompareBoxNumber = this.isNumeric(compareAccount.boxNumber);
        if(isNumericBoxNumber && isNumericCompareBoxNumber){
            // Both values are known to parse here, so ordering is numeric rather than by string:
            // "3" sorts before "12". A non-numeric box such as "A" sorts before "5".
            int thisBoxNum = Integer.parseInt(boxNumber);
            int anotherBoxNum = Integer.parseInt(compareAccount.boxNumber);
            if(thisBoxNum > anotherBoxNum){
                return 1;
            }else if(thisBoxNum < anotherBoxNum){
                return -1;
            }else{
                return this.getUserName().compareTo(compareAccount.getUserName());
            }
        }else if(isNumericBoxNumber && !isNumericCompareBoxNumber){
            return 1;
        }else if(!isNumericBoxNumber && isNumericCompareBoxNumber){
            return -1;
        }else{
            return this.getUserName().compareTo(compareAccount.getUserName());
        }
    }
    /**
     * Returns false for null, empty text, non-digit text such as "12A", and values outside int
     * range such as "2147483648". A leading sign, as in "-3", still counts as numeric.
     */
    public boolean isNumeric(String number){
        boolean isValidInt = false;
        try{
            Integer.parseInt(number);
            isValidInt = true;
        }
        catch(Exception nfe){
        }
        return isValidInt;
    }
}
