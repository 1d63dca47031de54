/*
 * Drives the quiz activity under Robolectric the way a player would. Start.launch opens it through
 * the package's launch intent, tap sends real touch events through the window and waits one frame,
 * and button picks the right or a wrong option from the activity's own answer tables. The tests
 * read the activity's fields directly and advance the main looper's clock to run its animations
 * and countdown. The whole-game test hands the intent that the quiz starts over to act2, while
 * another test builds act2 from hand-made extras.
 */
package com.evsaro.youknowgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/** The quiz as a player meets it: launched as the launcher does, driven by finger taps. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /** A finger's down and up on the view's place, dispatched to its window. */
    private static void tap(View view) {
        // Aims at the view's centre in window coordinates, so the root's touch dispatch must route
        // the event to this view by hit-testing rather than by a direct performClick.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Down and up share one timestamp, so the gesture is an instant tap and never a long
        // press.
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // One frame's time: a pending layout holds the click back until the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private static String text(Button button) {
        return button.getText().toString();
    }

    private static Button button(MainActivity quiz, boolean right) {
        // questionAt maps the shown position to a question index, and that question's
        // correctAnswer entry is "1", "2" or "3", naming b1, b2 or b3.
        int answer = Integer.parseInt(quiz.correctAnswer[quiz.questionAt[quiz.currentIndex]]);
        Button[] buttons = {quiz.b1, quiz.b2, quiz.b3};
        // The right choice is at index answer - 1, and answer % 3 always lands on a different
        // button: 1 gives b2, 2 gives b3, 3 gives b1.
        return buttons[right ? answer - 1 : answer % 3];
    }

    @Test
    public void launcherOpensQuizShowingOnlyNext() throws Exception {
        MainActivity quiz = (MainActivity) Start.launch();
        for (View hidden : new View[] {quiz.b1, quiz.b2, quiz.b3, quiz.pb, quiz.total, quiz.questionPos}) {
            assertEquals(View.INVISIBLE, hidden.getVisibility());
        }
        assertEquals(View.VISIBLE, quiz.nextQuest.getVisibility());
    }

    @Test
    public void nextShowsQuestionWithItsOptionsAndRunsTheTimer() throws Exception {
        MainActivity quiz = (MainActivity) Start.launch();
        tap(quiz.nextQuest);
        int shown = quiz.questionAt[0];
        // The first Next tap shows position 1 of the 45 questions.
        assertEquals("1 of 45", quiz.questionPos.getText().toString());
        assertEquals(quiz.question[shown], quiz.questionBox.getText().toString());
        // The options must come from splitting the answers entry on " : ", so joining the three
        // button texts with " : " rebuilds it.
        assertEquals(quiz.answers[shown], text(quiz.b1) + " : " + text(quiz.b2) + " : " + text(quiz.b3));
        assertTrue(quiz.b1.isEnabled() && quiz.b2.isEnabled() && quiz.b3.isEnabled());
        assertEquals(View.INVISIBLE, quiz.nextQuest.getVisibility());
        assertEquals(PLAYBACK_COMPLETED, shadowOf(quiz.mediaPlayer).getState());

        // A tap lets the slide-in animations run, and with them the 400 ms before the timer.
        int progress = quiz.pb.getProgress();
        // After 1000 ms, of which the first 400 ms only wait for the timer, the bar is expected to
        // have dropped by exactly 10.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        assertEquals(progress - 10, quiz.pb.getProgress());
    }

    @Test
    public void answerScoresRightNotWrongAndLocksTheButtons() throws Exception {
        MainActivity quiz = (MainActivity) Start.launch();
        tap(quiz.nextQuest);
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        int timeLeft = quiz.pb.getProgress();
        tap(button(quiz, true));
        assertEquals(PLAYBACK_COMPLETED, shadowOf(quiz.mediaPlayer2).getState());
        assertEquals("Well Done!", quiz.win.getText().toString());
        assertEquals("Time Bonus +" + timeLeft, quiz.bonus.getText().toString());
        // The score is a base of 200 plus whatever progress remained at the tap; for example, 150
        // left gives "350".
        String score = String.valueOf(200 + timeLeft);
        assertEquals(score, quiz.total.getText().toString());
        assertEquals(View.VISIBLE, quiz.nextQuest.getVisibility());

        // Without frames the clock stands still, so this answer comes before the timer's start.
        ShadowChoreographer.setPaused(true);
        tap(quiz.nextQuest);
        tap(button(quiz, false));
        assertEquals("Oops!", quiz.win.getText().toString());
        tap(button(quiz, true));
        // Idling past the 400 ms wait and a full 10 s countdown checks that no later time-up
        // replaces the wrong answer's result. It also checks that the score stays at the first
        // answer's points.
        shadowOf(Looper.getMainLooper()).idleFor(400 + 10000, TimeUnit.MILLISECONDS);
        assertEquals("Oops!", quiz.win.getText().toString());
        assertEquals(score, quiz.total.getText().toString());
        assertFalse(quiz.b1.isEnabled() || quiz.b2.isEnabled() || quiz.b3.isEnabled());
    }

    @Test
    public void timeUpLocksTheButtonsWithoutPoints() throws Exception {
        MainActivity quiz = (MainActivity) Start.launch();
        tap(quiz.nextQuest);
        // This covers the 400 ms wait plus the whole 10 s countdown, so the timer runs out without
        // an answer.
        shadowOf(Looper.getMainLooper()).idleFor(400 + 10000, TimeUnit.MILLISECONDS);
        assertEquals("Time Up!!!", quiz.win.getText().toString());
        tap(button(quiz, true));
        assertEquals("Time Up!!!", quiz.win.getText().toString());
        // The tap after time-up must leave the score at zero.
        assertEquals(0, quiz.scoreCount);
        assertEquals(View.VISIBLE, quiz.nextQuest.getVisibility());
    }

    @Test
    public void wholeGameAsksEachQuestionOnceAndEndsOnTheResults() throws Exception {
        MainActivity quiz = (MainActivity) Start.launch();
        HashSet<String> asked = new HashSet<>();
        for (int n = 0; n < 45; n++) {
            tap(quiz.nextQuest);
            asked.add(quiz.questionBox.getText().toString());
            // The first 31 of the 45 questions are answered right and the other 14 wrong, which
            // fixes the counts checked on the results screen.
            tap(button(quiz, n < 31));
        }
        // Set equality means every question text was shown across the 45 taps.
        assertEquals(new HashSet<>(Arrays.asList(quiz.question)), asked);
        assertEquals("Quiz over, Let's see how you did!", quiz.questionBox.getText().toString());

        // Idling 2000 ms lets the delayed hand-over to the results screen happen, after which the
        // quiz finishes.
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        Intent results = shadowOf(quiz).getNextStartedActivity();
        assertTrue(quiz.isFinishing());
        act2 screen = Robolectric.buildActivity(act2.class, results).setup().get();
        assertEquals("31", screen.correct.getText().toString());
        // 31 of 45 is 68.888…%, which is shown rounded to two decimals.
        assertEquals("68.89%", screen.percent.getText().toString());
        assertEquals(String.valueOf(quiz.scoreCount), screen.total.getText().toString());
    }

    @Test
    public void resultsPlayAgainStartsAFreshQuizAndQuitCloses() {
        // These are the three extras act2 reads: percent, correct count and score.
        Bundle extras = new Bundle();
        extras.putDouble("percentTotal", 50.0);
        extras.putInt("correctTotal", 1);
        extras.putInt("scoreTotal", 250);
        Intent results = new Intent().putExtras(extras);
        act2 screen = Robolectric.buildActivity(act2.class, results).setup().get();
        tap(screen.quit);
        assertTrue(screen.isFinishing());

        // A new screen is built because the first one is already finishing after Quit.
        screen = Robolectric.buildActivity(act2.class, results).setup().get();
        tap(screen.playagain);
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void questionTablesAlignAndEachAnswerSplitsIntoThreeOptions() {
        // The activity is built with a plain constructor and no lifecycle, so the tables must be
        // filled at construction.
        MainActivity quiz = new MainActivity();
        assertEquals(45, quiz.question.length);
        assertEquals(45, quiz.answers.length);
        assertEquals(45, quiz.correctAnswer.length);
        for (int i = 0; i < 45; i++) {
            // Each entry must split into exactly three options, one for each button.
            assertEquals(3, quiz.answers[i].split(" : ").length);
            assertTrue(Arrays.asList("1", "2", "3").contains(quiz.correctAnswer[i]));
        }
    }
}
