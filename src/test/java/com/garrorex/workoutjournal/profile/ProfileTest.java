/*
 * Robolectric test of the profile questionnaire. It opens a form from the journal bar and answers
 * it one section at a time, returning to the summary after each section. It then completes the
 * form and checks both the answers shown and the local response store. check() finds buttons by
 * their label, and the date picker is reached through ShadowDialog's latest dialog.
 */
package com.garrorex.workoutjournal.profile;

import static com.garrorex.workoutjournal.JournalScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.TestSupport;
import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void leaveTheApp() throws Exception {
        leave();
    }

    private static void check(Activity screen, Class<? extends android.widget.CompoundButton> type, String text) {
        // Every button of the given type whose text matches gets clicked, so a label shared by two
        // questions ticks both; idle() then lets the click handlers run.
        for (android.widget.CompoundButton b : views(root(screen), type, 0)) if (b.getText().toString().equals(text)) b.performClick();
        idle();
    }

    @Test
    public void answersTheQuestionnaireAndUploadsTheAnswers() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity welcome = fromJournalBar("Profile");
        tapRow((ListView) welcome.findViewById(R.id.lvForms), "Pro Results Questionnaire");
        Activity intro = next(welcome);
        assertTrue(TestSupport.texts(root(intro)).contains("11 Questions"));
        intro.findViewById(R.id.btnStart).performClick();
        Activity summary = next(intro);

        summary.findViewById(R.id.btnComplete).performClick();                           // required answers missing
        assertEquals("Please answer all required questions.", ShadowToast.getTextOfLatestToast());

        tapRow((ListView) summary.findViewById(R.id.lvSections), "About You");
        Activity aboutYou = next(summary);
        views(root(aboutYou), TextView.class, R.id.tvDate).get(0).performClick();         // date of birth
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 4 is May; the answer list later shows 1990-05-17.
        birth.updateDate(1990, 4, 17);
        birth.getButton(Dialog.BUTTON_POSITIVE).performClick();
        check(aboutYou, RadioButton.class, "No");                                        // injuries
        aboutYou.findViewById(R.id.btnComplete).performClick();
        summary = next(aboutYou);
        // After the birth date and the injury answer, the summary counts 2 of 11 overall and shows
        // 2/6 on the About You row.
        assertTrue(TestSupport.texts(root(summary)).containsAll(List.of("2 of 11 answered", "About You", "2/6")));

        tapRow((ListView) summary.findViewById(R.id.lvSections), "Your Training");
        Activity training = next(summary);
        check(training, CheckBox.class, "Build muscle");                                  // goals
        training.findViewById(R.id.btnComplete).performClick();
        summary = next(training);
        tapRow((ListView) summary.findViewById(R.id.lvSections), "Your Training");       // the saved goal shows ticked again
        training = next(summary);
        // The reopened section must rebuild its check boxes from the stored answer, so "Build
        // muscle" is expected to be checked.
        assertTrue(views(root(training), CheckBox.class, 0).stream().anyMatch(b -> b.getText().toString().equals("Build muscle") && b.isChecked()));
        training.findViewById(R.id.btnComplete).performClick();
        summary = next(training);
        summary.findViewById(R.id.btnComplete).performClick();
        Activity done = next(summary);
        // settle() waits for the upload that completing the form starts; the last assertion
        // depends on it.
        TestSupport.settle();

        List<String> answers = rows((ListView) done.findViewById(R.id.lvItems));
        assertTrue(answers.toString(), answers.containsAll(List.of("Date of birth", "1990-05-17", "No", "What are your fitness goals?", "Build muscle")));
        QuestionResponseDBOpenHelper responses = QuestionResponseDBOpenHelper.getInstance(done);
        // The response store must report form 2 as completed.
        assertTrue(responses.IsFormCompleted(2));
        assertEquals(0, responses.SelectAllResponsesToUpload().size());                  // the backend took them
    }
}
