/*
 * Access levels and user types as enums, plus accessLevel, which turns a level name string into a
 * UserAccessLevel. Each string it accepts is spelled exactly like the constant it maps to.
 */
package com.garrorex.workoutjournal.app;

public class Enums {

    /**
     * Matches the exact, case-sensitive name, so basic_access gives None, and a null argument
     * makes the switch throw NullPointerException. A constant added to UserAccessLevel also needs
     * a case here, or its name maps to None.
     */
    public UserAccessLevel accessLevel(String x) {
        switch (x) {
            case "QA_Dev_Access":
                return UserAccessLevel.QA_Dev_Access;
            case "Basic_Access":
                return UserAccessLevel.Basic_Access;
            case "DOM_Access":
                return UserAccessLevel.DOM_Access;
            case "DOM_ManagmentAccess":
                return UserAccessLevel.DOM_ManagmentAccess;
            case "VP_Access":
                return UserAccessLevel.VP_Access;
            case "VP_ManagementAccess":
                return UserAccessLevel.VP_ManagementAccess;
            case "MasterUser_AllAccess":
                return UserAccessLevel.MasterUser_AllAccess;
            case "AllAccess_SuperUser":
                return UserAccessLevel.AllAccess_SuperUser;
            case "PPC_Submit_DOM":
                return UserAccessLevel.PPC_Submit_DOM;
            case "PPC_Submit_Fit_VP":
                return UserAccessLevel.PPC_Submit_Fit_VP;
            case "PPC_Submit_Tr_VP":
                return UserAccessLevel.PPC_Submit_Tr_VP;
            case "PPC_Submit_DevQA":
                return UserAccessLevel.PPC_Submit_DevQA;
            case "PayAndJobHistory_AllAccess":
                return UserAccessLevel.PayAndJobHistory_AllAccess;
            case "PayAndJobHistory_VP_AllAccess":
                return UserAccessLevel.PayAndJobHistory_VP_AllAccess;
            case "PayAndJobHistory_DOM_AllAccess":
                return UserAccessLevel.PayAndJobHistory_DOM_AllAccess;
            case "Show_OMandLeadCPS_HourlyPay":
                return UserAccessLevel.Show_OMandLeadCPS_HourlyPay;
            case "PT_Stretch_AdditionalHours_SalesDashboard":
                return UserAccessLevel.PT_Stretch_AdditionalHours_SalesDashboard;
            case "VP_NoOMorLeadCPSPay_Access":
                return UserAccessLevel.VP_NoOMorLeadCPSPay_Access;
            case "MediaMemo_Access":
                return UserAccessLevel.MediaMemo_Access;
            case "PunchList_Access":
                return UserAccessLevel.PunchList_Access;

        }
        // Any unrecognized name falls through to None, and so does
        // PPC_AdditionalCommentsAndComplete, which has no case above.
        return UserAccessLevel.None;
    }

    /**
     * None comes first and is the value accessLevel returns when no case matches.
     */
    public enum UserAccessLevel {
        None,
        QA_Dev_Access,
        Basic_Access,
        DOM_Access,
        DOM_ManagmentAccess,
        VP_Access,
        VP_ManagementAccess,
        MasterUser_AllAccess,
        AllAccess_SuperUser,

        PPC_Submit_DOM,
        PPC_Submit_Fit_VP,
        PPC_Submit_Tr_VP,
        PPC_Submit_DevQA,
        PPC_AdditionalCommentsAndComplete,
        PunchList_Access,

        MediaMemo_Access,

        PayAndJobHistory_AllAccess,
        PayAndJobHistory_VP_AllAccess,
        PayAndJobHistory_DOM_AllAccess,

        Show_OMandLeadCPS_HourlyPay,
        PT_Stretch_AdditionalHours_SalesDashboard,

        VP_NoOMorLeadCPSPay_Access,


    }

    /**
     * Separate from access levels: accessLevel neither reads nor returns a UserType.
     */
    public enum UserType {
        Unknown,
        DOM,
        TrainingVP,
        FitnessVP,
        MasterUser,
    }
}
