/*
 * Checks user-entered form fields: e-mail, person name, US and Canadian region codes, ZIP and
 * postal codes, user names, passwords and phone numbers. Each method returns a boolean; all but
 * isPhoneNumber throw on a null argument because they call a String method on it first. The Length
 * and Format variants split the checks of isUserName and isPassword so each can be tested alone.
 */
package com.garrorex.lib;

public class Validators {

    public boolean isEMailAddress(String EMail_Address)
    {

        return EMail_Address.matches("^[\\s]*[a-zA-Z0-9.!#$%&'*+.=?^_`{|}~-]+\\@[a-zA-Z0-9_\\-]+(\\.[a-zA-Z0-9_\\-]+)+$");

    }

    public boolean isPersonName(String Name)
    {
        return Name.matches("^[A-Za-z.,\\-\\' ]+$");
    }

    public boolean isState(String State)
    {
        String States;

        States = "AA|AE|AP|AL|AK|AS|AZ|AR|CA|CO|CT|DE|DC|FM|FL|GA|GU|HI|ID|IL|IN|IA|KS|KY|LA|ME|MH|MD|"+
                "MA|MI|MN|MS|MO|MT|NE|NV|NH|NJ|NM|NY|NC|ND|MP|OH|OK|OR|PW|PA|PR|RI|SC|SD|TN|TX|UT|VT|"+
                "VI|VA|WA|WV|WI|WY|AB|BC|MB|NB|NL|NS|NT|NU|ON|PE|QC|SK|YT";

        // String.matches must cover the whole string, so the alternation accepts exactly one code:
        // ca becomes CA and matches, CAL does not.
        return State.toUpperCase().matches(States);
    }

    public boolean isStateUS(String State)
    {

        String States;

        States = "AA|AE|AP|AL|AK|AS|AZ|AR|CA|CO|CT|DE|DC|FM|FL|GA|GU|HI|ID|IL|IN|IA|KS|KY|LA|ME|MH|MD|"+
                "MA|MI|MN|MS|MO|MT|NE|NV|NH|NJ|NM|NY|NC|ND|MP|OH|OK|OR|PW|PA|PR|RI|SC|SD|TN|TX|UT|VT|"+
                "VI|VA|WA|WV|WI|WY";

        return State.toUpperCase().matches(States);
    }

    public boolean isStateCanada(String State)
    {
        String States;

        States = "AB|BC|MB|NB|NL|NS|NT|NU|ON|PE|QC|SK|YT";

        return State.toUpperCase().matches(States);
    }

    public boolean isZipCode(String Value)
    {
        boolean ok;
        int i;
        String zip_full;
        String zip_5;
        String zip_4;

        ok = false;

        //-- zip_full
        zip_full = Value;

        // Only the first dash splits the value: 12345-6789 and 12345 pass, while 12345-67-89 fails
        // because the part after the dash still holds a dash.
        i = zip_full.indexOf("-");

        if(i >-1){

            //-- zip_5
            zip_5 = zip_full.substring(0, i);

            //-- zip_4, after the dash
            zip_4 = zip_full.substring(i + 1, zip_full.length());

            if(zip_5.matches("^[0-9]+$") && zip_5.length() == 5 && zip_4.matches("^[0-9]+$") && zip_4.length() == 4 ){

                ok = true;
            }

        }
        else{

            if (Value.matches("^[0-9]+$") && Value.length() == 5){
                ok = true;
            }
        }

        return ok;
    }

    public boolean isCanadianPostalCode(String Value)
    {
        boolean ok = false;

        // Spaces are removed first, so K1A 0B1 and K1A0B1 both pass.
        Value = Value.replace(" ", "");

        if(Value.length() == 6){

            if (Value.matches("[A-Za-z][0-9][A-Za-z][0-9][A-Za-z][0-9]")){

                ok = true;
            }
        }

        return ok;
    }

    public boolean isFiveDigit(String Value)
    {
        boolean ok = false;

        if (Value.matches("^[0-9]+$") && Value.length() == 5){

            ok = true;
        }

        return ok;
    }

    public boolean isUserName(String UserName)
    {
        String user_name_allowed_characters = "^[A-Za-z0-9\\-_.@]+$";

        // The length test trims, but the pattern runs on the untrimmed value and a space is not in
        // the allowed set, so padding still fails.
        if(UserName.trim().length() < 6 ){

            return false;

        }


        if(!UserName.matches(user_name_allowed_characters)){

            return false;

        }

        return true;
    }

    public boolean isUserNameLengthOk(String UserName)
    {

        if(UserName.trim().length() < 6 ){
            return false;
        }

        return true;
    }

    public boolean isUserNameFormatOk(String UserName)
    {
        String user_name_allowed_characters = "^[A-Za-z0-9\\-_.@]+$";

        if(!UserName.matches(user_name_allowed_characters)){

            return false;

        }

        return true;
    }

    /**
     * Needs a letter, a digit and six characters after trimming: abc12 fails on length, abcdef on
     * the digit.
     */
    public boolean isPassword(String Password)
    {
        //must contain at least one letter
        if(!Password.matches(".*[a-zA-Z].*" )){

            return false;
        }

        //must contain at least one digit
        if(!Password.matches(".*\\d.*" )){

            return false;
        }

        //must be at least 6 characters
        if(Password.trim().length() < 6 ){

            return false;
        }

        return true;
    }

    public boolean isPasswordLengthOk(String Password)
    {

        if(Password.trim().length() < 6 ){
            return false;
        }

        return true;
    }

    public boolean isPasswordFormatOk(String Password)
    {
        //must contain at least one letter
        if(!Password.matches(".*[a-zA-Z].*" )){

            return false;
        }

        //must contain at least one digit
        if(!Password.matches(".*\\d.*" )){

            return false;
        }

        return true;
    }

    public boolean isPhoneNumber(String Value)
    {

        if (Value == null){
            return  false;
        }

        // Formatting characters are stripped before counting, and only 10 to 13 digits go on.
        Value =  Value.replaceAll("[^0-9]", "");

        if ( Value.length() < 10 || Value.length() > 13){
            return false;
        }

        String[] strMatchArray;
        int intMatchArray = 0;
        String strMatchLetter = "|900|888|";

        strMatchArray = new String[4];

        if(Value.length() == 7){

            intMatchArray = 2;
            strMatchArray[2] = Value.substring(0, 3);
            strMatchArray[3] = Value.substring(3, 4);

        }else if (Value.length() == 10){

            // Ten digits split into area code, exchange and line. The area code is rejected when
            // listed in strMatchLetter, searched with bars around it so only a whole three-digit
            // code matches.
            intMatchArray = 3;
            strMatchArray[1] = Value.substring(0, 3);
            strMatchArray[2] = Value.substring(3, 6);
            strMatchArray[3] = Value.substring(6, 10);


        }else{

            // The last ten digits split as above and the rest form a prefix; a prefix longer than
            // one digit is rejected, so only 11 digits pass here. +1 (555) 123-4567 gives prefix 1
            // and area 555 and is accepted; 1-900-555-1234 fails on the area code.
            intMatchArray = 4;
            strMatchArray[0] = Value.substring(0, Value.length() - 10);
            strMatchArray[1] = Value.substring(Value.length() - 10, Value.length() - 7);
            strMatchArray[2] = Value.substring(Value.length() - 7, Value.length() - 4);
            strMatchArray[3] = Value.substring(Value.length() - 4, Value.length());
        }

        if( intMatchArray < 1){

            return false;

        }else if( intMatchArray == 2){

            //-- 7 digit numbers are not accepted
            return false;

        }else if (intMatchArray == 3){

            if (strMatchLetter.indexOf("|" + strMatchArray[1] + "|") > -1){

                return false;

            }

        }else if(intMatchArray == 4){

            if (strMatchArray[0].length() >1){
                return false;
            }

            if (strMatchLetter.indexOf("|" + strMatchArray[1] + "|") > -1){
                return false;
            }
        }

        //-- we will just trust the user at this point
        return true;
    }

}
