package com.norlatix.bindcard.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Bind a card: the bind-card state machine's start, transitions, callbacks and rejected events. */
@RunWith(RobolectricTestRunner.class)
public class AbstractStateMachineTest {
    private final List<String> log = new ArrayList<>();

    private State state(String id) {
        return new State() {
            public void enter() {
                log.add("enter " + id);
            }

            public void exit() {
                log.add("exit " + id);
            }

            public String getId() {
                return id;
            }

            public StateModel getModel() {
                return null;
            }
        };
    }

    private final State cardNum = state("CARD_NUM");
    private final State bankInfo = state("BANK_INFO");

    private final AbstractStateMachine machine = new AbstractStateMachine() {
        protected State createInitialState() {
            return cardNum;
        }

        protected State resolveState(Event event) {
            return "CARD_NUM_READY".equals(event.getId()) ? bankInfo : null;
        }

        public void goToState(String stateId) {
        }
    };

    @Test
    public void eventMovesToTheResolvedStateAndCallsItsCallback() {
        List<State> from = new ArrayList<>();
        machine.addCallback("BANK_INFO", (f, t) -> from.add(f));
        machine.setListener((f, t) -> log.add("changed " + (f == null ? null : f.getId()) + "->" + t.getId()));
        machine.start();
        machine.handleEvent(() -> "CARD_NUM_READY");

        assertSame(bankInfo, machine.getCurrentState());
        assertSame(cardNum, from.get(0));
        assertEquals("[enter CARD_NUM, changed null->CARD_NUM, exit CARD_NUM, enter BANK_INFO, "
                + "changed CARD_NUM->BANK_INFO]", log.toString());
    }

    @Test
    public void unknownEventLeavesTheStateAlone() {
        machine.start();
        log.clear();
        machine.handleEvent(() -> "SOMETHING_ELSE");
        assertSame(cardNum, machine.getCurrentState());
        assertEquals(0, log.size());
    }

    @Test(expected = NullPointerException.class)
    public void eventBeforeStartIsRefused() {
        machine.handleEvent(() -> "CARD_NUM_READY");
    }

    @Test
    public void releaseDropsCallbacks() {
        List<State> seen = new ArrayList<>();
        machine.addCallback("CARD_NUM", (f, t) -> seen.add(t));
        machine.release();
        machine.start();
        assertEquals(0, seen.size());
    }
}
