/*
 * Splits a character stream into tokens for the parser. getNextToken skips leading whitespace,
 * then runs a case-insensitive keyword matcher (the jjMoveStringLiteralDfa*_0 chain, plus
 * one-character punctuation). That matcher can hand off to, or continue into, a state-set
 * automaton (jjMoveNfa_0), which matches kinds 20 to 26. Both matchers record the best match so
 * far in the shared static fields jjmatchedKind and jjmatchedPos. getNextToken then backs the
 * stream up to the end of that match and builds a Token with jjFillToken. All scanner state is
 * static, so only one stream is scanned at a time; the constructor may succeed once, and later
 * streams must be installed through ReInit.
 */
package roses.manager.parser;

import java.io.IOException;
import java.io.PrintStream;

public class ParserTokenManager implements ParserConstants
{
    /**
     * Static, so a stream set through setDebugStream applies to every user of this class at once.
     */
    public static PrintStream debugStream = System.out;

    public static void setDebugStream(PrintStream ds) {
        debugStream = ds;
    }

    /**
     * Called when the keyword matcher stops after pos+1 characters while the kinds in active0 were
     * still possible, to pick the automaton state that keeps scanning. If the prefix read so far
     * also counts as kind 23, it records kind 23 (plus the position when pos >= 1). In either case
     * it returns an entry state, or -1 when nothing can continue. Example: after just 'a', active0
     * is 0x10080, so kind 23 is recorded at position 0 and state 13 is returned.
     */
    private static final int jjStopStringLiteralDfa_0(int pos, long active0) {
        switch (pos) {
            case 0:
                // At pos 0 each mask is the bit set one first letter produces in
                // jjMoveStringLiteralDfa0_0. The returned state (13, 21, 52, 60, 63 or 7)
                // continues kind 23 through state 63 and may also follow that letter's own chains.
                if ((active0 & 0x10080L) != 0L) {
                    jjmatchedKind = 23;
                    return 13;
                }
                if ((active0 & 0x40020L) != 0L) {
                    jjmatchedKind = 23;
                    return 21;
                }
                if ((active0 & 0x80000L) != 0L) {
                    jjmatchedKind = 23;
                    return 52;
                }
                if ((active0 & 0x7000L) != 0L) {
                    jjmatchedKind = 23;
                    return 60;
                }
                if ((active0 & 0x28b40L) != 0L) {
                    jjmatchedKind = 23;
                    return 63;
                }
                if ((active0 & 0x400L) != 0L) {
                    jjmatchedKind = 23;
                    return 7;
                }
                return -1;
            // From pos 1 on, state 63 is returned for any listed kind. Only the first mask records
            // kind 23; the second mask leaves the already recorded match untouched.
            case 1:
                if ((active0 & 0xf7760L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 1;
                    return 63;
                }
                if ((active0 & 0x8880L) != 0L) {
                    return 63;
                }
                return -1;
            case 2:
                if ((active0 & 0x30000L) != 0L) {
                    return 63;
                }
                if ((active0 & 0xc7760L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 2;
                    return 63;
                }
                return -1;
            case 3:
                if ((active0 & 0x1640L) != 0L) {
                    return 63;
                }
                if ((active0 & 0xc6120L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 3;
                    return 63;
                }
                return -1;
            case 4:
                if ((active0 & 0xc2120L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 4;
                    return 63;
                }
                if ((active0 & 0x4000L) != 0L) {
                    return 63;
                }
                return -1;
            case 5:
                if ((active0 & 0x2120L) != 0L) {
                    return 63;
                }
                if ((active0 & 0xc0000L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 5;
                    return 63;
                }
                return -1;
            case 6:
                if ((active0 & 0x80000L) != 0L) {
                    return 63;
                }
                if ((active0 & 0x40000L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 6;
                    return 63;
                }
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Gives the character that broke the keyword match to the automaton at position pos+1,
     * starting from the state chosen above. A start state of -1 matches no case in jjMoveNfa_0, so
     * that call ends after one empty round and returns pos+2.
     */
    private static final int jjStartNfa_0(int pos, long active0) {
        return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active0), pos + 1);
    }

    /**
     * Records a finished match of the given kind ending at pos and returns the number of
     * characters consumed. The automaton is not run afterwards, so the match is final.
     */
    private static int jjStopAtPos(int pos, int kind) {
        jjmatchedKind = kind;
        jjmatchedPos = pos;
        return pos + 1;
    }

    /**
     * Dispatches on the first character, which is already in curChar. Punctuation (kinds 27 to 32)
     * ends at once. A letter that can start a keyword passes on, in either case, the bit set of
     * keyword kinds beginning with it, where bit k stands for kind k; for example 'o' or 'O' keeps
     * kinds 11 and 15 alive (0x8800). Any other character starts the automaton in state 4 at
     * position 0.
     */
    private static int jjMoveStringLiteralDfa0_0() {
        switch (curChar) {
            case '(':
                return jjStopAtPos(0, 28);
            case ')':
                return jjStopAtPos(0, 29);
            case '.':
                return jjStopAtPos(0, 32);
            case ';':
                return jjStopAtPos(0, 27);
            case '[':
                return jjStopAtPos(0, 30);
            case ']':
                return jjStopAtPos(0, 31);
            case 'a':
            case 'A':
                return jjMoveStringLiteralDfa1_0(0x10080L);
            case 'c':
            case 'C':
                return jjMoveStringLiteralDfa1_0(0x40020L);
            case 'f':
            case 'F':
                return jjMoveStringLiteralDfa1_0(0x40L);
            case 'j':
            case 'J':
                return jjMoveStringLiteralDfa1_0(0x200L);
            case 'l':
            case 'L':
                return jjMoveStringLiteralDfa1_0(0x400L);
            case 'n':
            case 'N':
                return jjMoveStringLiteralDfa1_0(0x20000L);
            case 'o':
            case 'O':
                return jjMoveStringLiteralDfa1_0(0x8800L);
            case 'r':
            case 'R':
                return jjMoveStringLiteralDfa1_0(0x100L);
            case 's':
            case 'S':
                return jjMoveStringLiteralDfa1_0(0x80000L);
            case 'w':
            case 'W':
                return jjMoveStringLiteralDfa1_0(0x7000L);
            default:
                return jjMoveNfa_0(4, 0);
        }
    }

    /**
     * Reads the second character. Two-character keywords (kinds 7, 11 and 15) complete here only
     * if their bit is still in active0; otherwise the surviving kinds for the next letter are
     * passed on.
     */
    private static int jjMoveStringLiteralDfa1_0(long active0) {
        try {
            curChar = SimpleCharStream.readChar();
        } catch (IOException e) {
            jjStopStringLiteralDfa_0(0, active0);
            return 1;
        }
        switch (curChar) {
            case 'a':
            case 'A':
                return jjMoveStringLiteralDfa2_0(active0, 0x400L);
            case 'e':
            case 'E':
                return jjMoveStringLiteralDfa2_0(active0, 0x140L);
            case 'h':
            case 'H':
                return jjMoveStringLiteralDfa2_0(active0, 0x4000L);
            case 'i':
            case 'I':
                return jjMoveStringLiteralDfa2_0(active0, 0x83000L);
            case 'n':
            case 'N':
                // With 'o' first this completes kind 11. With 'a' first, bit 0x800 is absent, so
                // the scan continues toward kind 16.
                if ((active0 & 0x800L) != 0L) {
                    return jjStartNfaWithStates_0(1, 11, 63);
                }
                return jjMoveStringLiteralDfa2_0(active0, 0x10000L);
            case 'o':
            case 'O':
                return jjMoveStringLiteralDfa2_0(active0, 0x60200L);
            case 's':
            case 'S':
                if ((active0 & 0x80L) != 0L) {
                    return jjStartNfaWithStates_0(1, 7, 63);
                }
                // A break, or a letter with no case, falls through to the automaton hand-off
                // below, which uses the kinds still alive after the first character.
                break;
            case 'r':
            case 'R':
                if ((active0 & 0x8000L) != 0L) {
                    return jjStartNfaWithStates_0(1, 15, 63);
                }
                return jjMoveStringLiteralDfa2_0(active0, 0x20L);
        }
        return jjStartNfa_0(0, active0);
    }

    /**
     * Keeps only the kinds that are both still alive (old0) and possible for the letter just read.
     * If none remain, no keyword fits, and the automaton restarts from the previous position using
     * old0, so the kind-23 fallback reflects the prefix read so far. Example: "ae" gives 0x10080 &
     * 0x140 = 0, so jjStartNfa_0(0, 0x10080) runs with 'e' as curChar.
     */
    private static int jjMoveStringLiteralDfa2_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L) {
            return jjStartNfa_0(0, old0);
        }
        // The read happens only after the intersection check, so curChar still holds the character
        // that failed when the code falls back; the automaton has to see that character next.
        try {
            curChar = SimpleCharStream.readChar();
        } catch (IOException e) {
            // At end of input the fallback is recorded for the two characters read and 2 is
            // returned; the state from jjStopStringLiteralDfa_0 is ignored because nothing is left
            // to scan.
            jjStopStringLiteralDfa_0(1, active0);
            return 2;
        }
        switch (curChar) {
            case 'd':
            case 'D':
                // 'd' completes kind 16 only when 'a' and 'n' came first (0x10000).
                if ((active0 & 0x10000L) != 0L) {
                    return jjStartNfaWithStates_0(2, 16, 63);
                }
                break;
            case 'e':
            case 'E':
                return jjMoveStringLiteralDfa3_0(active0, 0x4060L);
            case 'i':
            case 'I':
                return jjMoveStringLiteralDfa3_0(active0, 0x200L);
            case 'm':
            case 'M':
                return jjMoveStringLiteralDfa3_0(active0, 0x80000L);
            case 'n':
            case 'N':
                return jjMoveStringLiteralDfa3_0(active0, 0x42000L);
            case 's':
            case 'S':
                return jjMoveStringLiteralDfa3_0(active0, 0x400L);
            case 't':
            case 'T':
                // 't' completes kind 17 only after 'n' then 'o' (0x20000); for other surviving
                // kinds it continues with 0x1100.
                if ((active0 & 0x20000L) != 0L) {
                    return jjStartNfaWithStates_0(2, 17, 63);
                }
                return jjMoveStringLiteralDfa3_0(active0, 0x1100L);
        }
        return jjStartNfa_0(1, active0);
    }

    /**
     * Same pattern for the fourth character. Kinds 6, 9, 10 and 12 can complete here, each only if
     * its bit survived the first three letters.
     */
    private static int jjMoveStringLiteralDfa3_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L) {
            return jjStartNfa_0(1, old0);
        }
        try {
            curChar = SimpleCharStream.readChar();
        } catch (IOException e) {
            jjStopStringLiteralDfa_0(2, active0);
            return 3;
        }
        switch (curChar) {
            case 'a':
            case 'A':
                return jjMoveStringLiteralDfa4_0(active0, 0x20L);
            case 'd':
            case 'D':
                if ((active0 & 0x40L) != 0L) {
                    return jjStartNfaWithStates_0(3, 6, 63);
                }
                return jjMoveStringLiteralDfa4_0(active0, 0x2000L);
            case 'h':
            case 'H':
                if ((active0 & 0x1000L) != 0L) {
                    return jjStartNfaWithStates_0(3, 12, 63);
                }
                break;
            case 'i':
            case 'I':
                return jjMoveStringLiteralDfa4_0(active0, 0x80000L);
            case 'n':
            case 'N':
                if ((active0 & 0x200L) != 0L) {
                    return jjStartNfaWithStates_0(3, 9, 63);
                }
                break;
            case 'r':
            case 'R':
                return jjMoveStringLiteralDfa4_0(active0, 0x4000L);
            case 't':
            case 'T':
                if ((active0 & 0x400L) != 0L) {
                    return jjStartNfaWithStates_0(3, 10, 63);
                }
                return jjMoveStringLiteralDfa4_0(active0, 0x40000L);
            case 'u':
            case 'U':
                return jjMoveStringLiteralDfa4_0(active0, 0x100L);
        }
        return jjStartNfa_0(2, active0);
    }

    /**
     * Fifth character; only kind 14 can complete at this length, and the others move on.
     */
    private static int jjMoveStringLiteralDfa4_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L) {
            return jjStartNfa_0(2, old0);
        }
        try {
            curChar = SimpleCharStream.readChar();
        } catch (IOException e) {
            jjStopStringLiteralDfa_0(3, active0);
            return 4;
        }
        switch (curChar) {
            case 'a':
            case 'A':
                return jjMoveStringLiteralDfa5_0(active0, 0x40000L);
            case 'e':
            case 'E':
                if ((active0 & 0x4000L) != 0L) {
                    return jjStartNfaWithStates_0(4, 14, 63);
                }
                break;
            case 'l':
            case 'L':
                return jjMoveStringLiteralDfa5_0(active0, 0x80000L);
            case 'o':
            case 'O':
                return jjMoveStringLiteralDfa5_0(active0, 0x2000L);
            case 'r':
            case 'R':
                return jjMoveStringLiteralDfa5_0(active0, 0x100L);
            case 't':
            case 'T':
                return jjMoveStringLiteralDfa5_0(active0, 0x20L);
        }
        return jjStartNfa_0(3, active0);
    }

    /**
     * Sixth character; kinds 5, 8 and 13 complete here.
     */
    private static int jjMoveStringLiteralDfa5_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L) {
            return jjStartNfa_0(3, old0);
        }
        try {
            curChar = SimpleCharStream.readChar();
        } catch (IOException e) {
            jjStopStringLiteralDfa_0(4, active0);
            return 5;
        }
        switch (curChar) {
            case 'a':
            case 'A':
                return jjMoveStringLiteralDfa6_0(active0, 0x80000L);
            case 'e':
            case 'E':
                if ((active0 & 0x20L) != 0L) {
                    return jjStartNfaWithStates_0(5, 5, 63);
                }
                break;
            case 'i':
            case 'I':
                return jjMoveStringLiteralDfa6_0(active0, 0x40000L);
            case 'n':
            case 'N':
                if ((active0 & 0x100L) != 0L) {
                    return jjStartNfaWithStates_0(5, 8, 63);
                }
                break;
            case 'w':
            case 'W':
                if ((active0 & 0x2000L) != 0L) {
                    return jjStartNfaWithStates_0(5, 13, 63);
                }
                break;
        }
        return jjStartNfa_0(4, active0);
    }

    /**
     * Seventh character; kind 19 completes here, and kind 18 needs one more.
     */
    private static int jjMoveStringLiteralDfa6_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L) {
            return jjStartNfa_0(4, old0);
        }
        try {
            curChar = SimpleCharStream.readChar();
        } catch (IOException e) {
            jjStopStringLiteralDfa_0(5, active0);
            return 6;
        }
        switch (curChar) {
            case 'n':
            case 'N':
                return jjMoveStringLiteralDfa7_0(active0, 0x40000L);
            case 'r':
            case 'R':
                if ((active0 & 0x80000L) != 0L) {
                    return jjStartNfaWithStates_0(6, 19, 63);
                }
                break;
        }
        return jjStartNfa_0(5, active0);
    }

    /**
     * Eighth character. Kind 18 is the longest keyword, so no further step exists. Example:
     * c-o-n-t-a-i-n-s narrows the set to 0x40000 from the third letter on and ends with kind 18 at
     * position 7.
     */
    private static int jjMoveStringLiteralDfa7_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L) {
            return jjStartNfa_0(5, old0);
        }
        try {
            curChar = SimpleCharStream.readChar();
        } catch (IOException e) {
            jjStopStringLiteralDfa_0(6, active0);
            return 7;
        }
        switch (curChar) {
            case 's':
            case 'S':
                if ((active0 & 0x40000L) != 0L) {
                    return jjStartNfaWithStates_0(7, 18, 63);
                }
                break;
        }
        return jjStartNfa_0(6, active0);
    }

    /**
     * Records a completed keyword of the given kind at pos, then reads one more character and
     * continues the automaton from state (always 63 here) at pos+1. If the automaton reaches kind
     * 23 at a later position, jjmatchedKind and jjmatchedPos are overwritten, so a keyword
     * followed by characters that state 63 accepts becomes one longer kind-23 token. At end of
     * input the keyword stands, with pos+1 characters consumed.
     */
    private static int jjStartNfaWithStates_0(int pos, int kind, int state) {
        jjmatchedKind = kind;
        jjmatchedPos = pos;
        try {
            curChar = SimpleCharStream.readChar();
        } catch (IOException e) {
            return pos + 1;
        }
        return jjMoveNfa_0(state, pos + 1);
    }

    /**
     * Consulted only for characters 128 and above, and only in state 65. (curChar & 0xff) >> 6
     * selects a word and the low six bits select a bit. Words 0 and 1 are zero and words 2 and 3
     * are all ones, so only the low byte decides: 0xE9 gives word 3 and is accepted, while 0x141
     * has low byte 0x41, gives word 1, and is rejected.
     */
    static final long[] jjbitVec0 = {
            0x0L, 0x0L, 0xffffffffffffffffl, 0xffffffffffffffffl
    };

    /**
     * Simulates a set of automaton states, one input character per round. jjstateSet is used as
     * two halves of 94 slots: each round reads the states in one half (from index i down to
     * startsAt) and writes successor states into the other half at jjnewStateCnt. kind holds the
     * smallest kind accepted during a round and is stored as the match at curPos when the round
     * ends, so a later round, which means longer input, replaces an earlier match. The return
     * value is the number of characters consumed when no state survives or input runs out.
     */
    private static int jjMoveNfa_0(int startState, int curPos) {
        int startsAt = 0;
        // Starting at 94 makes the first round write its successors into the upper half, while the
        // single start state sits in slot 0.
        jjnewStateCnt = 94;
        int i = 1;
        jjstateSet[0] = startState;
        // Integer.MAX_VALUE means no kind has been accepted in this round yet; each accepting
        // state lowers kind only if its own kind is smaller.
        int kind = 0x7fffffff;
        for (;;) {
            // A fresh round number is what lets jjCheckNAdd skip states already queued in this
            // round. On reaching Integer.MAX_VALUE the counters are reset, so the comparison never
            // wraps into values left in jjrounds.
            if (++jjround == 0x7fffffff)
                ReInitRounds();
            // Below 64 the character itself is the bit index, so l has exactly one bit set; for
            // example curChar 34 gives 1L << 34.
            if (curChar < 64) {
                long l = 1l << curChar;
                do {
                    switch (jjstateSet[--i]) {
                        // Start state for characters the keyword matcher did not claim. A
                        // character in the first mask begins kind 26, which loops in state 70; 36
                        // ('$') leads to state 68; 34 ('"') opens state 65.
                        case 4:
                            if ((0x3ff000000000000l & l) != 0L) {
                                if (kind > 26)
                                    kind = 26;
                                jjCheckNAdd(70);
                            } else if (curChar == 36) {
                                jjstateSet[jjnewStateCnt++] = 68;
                            } else if (curChar == 34)
                                jjCheckNAdd(65);
                            break;
                        // These states all continue kind 23 on the same mask below 64 and move
                        // into state 63. The letter-specific states 21, 60, 52, 13 and 7 differ
                        // only in the 64 to 127 branch.
                        case 63:
                        case 21:
                        case 60:
                        case 52:
                        case 13:
                        case 7:
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 23)
                                kind = 23;
                            jjCheckNAdd(63);
                            break;
                        case 64:
                            if (curChar == 34)
                                jjCheckNAdd(65);
                            break;
                        // The mask has every bit except 34, so every character below 64 other than
                        // '"' keeps state 65 alive and also queues 66. State 66 accepts kind 24
                        // only on '"'. Because state 4 queues only 65 after the opening quote, at
                        // least one character must come before the closing quote for kind 24 to be
                        // reached.
                        case 65:
                            if ((0xfffffffbffffffffL & l) != 0L)
                                jjCheckNAddTwoStates(65, 66);
                            break;
                        case 66:
                            if (curChar == 34 && kind > 24)
                                kind = 24;
                            break;
                        case 67:
                            if (curChar == 36)
                                jjstateSet[jjnewStateCnt++] = 68;
                            break;
                        // State 69 extends kind 25 on the first mask below 64. State 68 has no
                        // case in this branch, so the character right after '$' must fall in the
                        // 64 to 127 range.
                        case 69:
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 25)
                                kind = 25;
                            jjstateSet[jjnewStateCnt++] = 69;
                            break;
                        // Kind 26 loops on the same mask for as long as characters match.
                        case 70:
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 26)
                                kind = 26;
                            jjCheckNAdd(70);
                            break;
                        default:
                            break;
                    }
                } while (i != startsAt);
            } else if (curChar < 128) {
                // For 64 to 127 only the low six bits choose the bit: 64 to 95 map to bits 0 to
                // 31, and 96 to 127 map to bits 32 to 63. A mask with bits b and b+32 therefore
                // accepts two characters 32 apart, which are the upper- and lower-case forms of an
                // ASCII letter; this is how every chain below matches either case.
                long l = 1l << (curChar & 077);
                do {
                    switch (jjstateSet[--i]) {
                        // Final state of the chains 3→2→1→0 and 28→27→…→23→0, giving kind 20. Both
                        // chains queue it through jjCheckNAdd, so it is stored once even if both
                        // arrive in the same round.
                        case 0:
                            if ((0x2000000020l & l) != 0L && kind > 20)
                                kind = 20;
                            break;
                        case 1:
                            if ((0x100000001000l & l) != 0L)
                                jjCheckNAdd(0);
                            break;
                        case 2:
                            if ((0x10000000100000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 1;
                            break;
                        case 3:
                            if ((0x20000000200l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 2;
                            break;
                        // A character in this mask starts kind 23 in state 63, and 124 ('|') gives
                        // kind 21 immediately. The second test runs independently, so one
                        // character can start both a kind-23 match and a chain. Both then advance
                        // in parallel: the match that ends last wins, and if two kinds end at the
                        // same position, the smaller kind wins.
                        case 4:
                            if ((0x7fffffe87fffffel & l) != 0L) {
                                if (kind > 23)
                                    kind = 23;
                                jjCheckNAdd(63);
                            } else if (curChar == 124 && kind > 21)
                                kind = 21;
                            // The else-if list starts at most one chain per first character.
                            // jjAddStates pushes pairs from jjnextStates, so (0,1) adds 91 and 93
                            // and (2,3) adds 76 and 80, letting one first character begin two
                            // chains.
                            if ((0x1000000010l & l) != 0L)
                                jjAddStates(0, 1);
                            else if ((0x200000002000l & l) != 0L)
                                jjAddStates(2, 3);
                            else if ((0x80000000800000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 60;
                            else if ((0x10000000100l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 56;
                            else if ((0x8000000080000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 52;
                            else if ((0x20000000200l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 46;
                            else if ((0x20000000200000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 40;
                            else if ((0x80000000800l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 35;
                            else if ((0x1000000010000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 27;
                            else if ((0x800000008l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 21;
                            else if ((0x200000002l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 13;
                            else if ((0x100000001000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 7;
                            else if ((0x10000000100000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 3;
                            break;
                        // Last step of the chain 7→6→5, which ends in kind 20; state 7 is also
                        // where a kind-23 match continues.
                        case 5:
                            if ((0x80000000800l & l) != 0L && kind > 20)
                                kind = 20;
                            break;
                        case 6:
                            if ((0x400000004000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 5;
                            break;
                        case 7:
                            if ((0x7fffffe87fffffel & l) != 0L) {
                                if (kind > 23)
                                    kind = 23;
                                jjCheckNAdd(63);
                            }
                            if ((0x20000000200l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 6;
                            break;
                        case 8:
                            if ((0x100000001000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 7;
                            break;
                        case 9:
                            // End of the chain 13→12→11→10→9, giving kind 20.
                            if ((0x4000000040000l & l) != 0L && kind > 20)
                                kind = 20;
                            break;
                        case 10:
                            if ((0x800000008000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 9;
                            break;
                        case 11:
                            if ((0x10000000100l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 10;
                            break;
                        case 12:
                            if ((0x10000000100000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 11;
                            break;
                        case 13:
                            if ((0x7fffffe87fffffel & l) != 0L) {
                                if (kind > 23)
                                    kind = 23;
                                jjCheckNAdd(63);
                            }
                            if ((0x20000000200000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 12;
                            break;
                        case 14:
                            if ((0x200000002l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 13;
                            break;
                        case 15:
                            // End of the chain 21→20→19→18→17→16→15, giving kind 20.
                            if ((0x200000002000000l & l) != 0L && kind > 20)
                                kind = 20;
                            break;
                        case 16:
                            if ((0x4000000040000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 15;
                            break;
                        case 17:
                            if ((0x800000008000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 16;
                            break;
                        case 18:
                            if ((0x8000000080l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 17;
                            break;
                        case 19:
                            if ((0x2000000020l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 18;
                            break;
                        case 20:
                            if ((0x10000000100000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 19;
                            break;
                        case 21:
                            if ((0x7fffffe87fffffel & l) != 0L) {
                                if (kind > 23)
                                    kind = 23;
                                jjCheckNAdd(63);
                            }
                            if ((0x200000002l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 20;
                            break;
                        case 22:
                            if ((0x800000008l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 21;
                            break;
                        case 23:
                            if ((0x10000000100000l & l) != 0L)
                                jjCheckNAdd(0);
                            break;
                        case 24:
                            if ((0x200000002l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 23;
                            break;
                        case 25:
                            if ((0x1000000010l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 24;
                            break;
                        case 26:
                            if ((0x400000004l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 25;
                            break;
                        case 27:
                            if ((0x20000000200000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 26;
                            break;
                        case 28:
                            if ((0x1000000010000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 27;
                            break;
                        case 29:
                            // End of the chain 35→34→33→32→31→30→29, giving kind 20.
                            if ((0x8000000080000l & l) != 0L && kind > 20)
                                kind = 20;
                            break;
                        case 30:
                            if ((0x1000000010l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 29;
                            break;
                        case 31:
                            if ((0x4000000040000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 30;
                            break;
                        case 32:
                            if ((0x800000008000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 31;
                            break;
                        case 33:
                            if ((0x80000000800000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 32;
                            break;
                        case 34:
                            if ((0x200000002000000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 33;
                            break;
                        case 35:
                            if ((0x2000000020l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 34;
                            break;
                        case 36:
                            if ((0x80000000800l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 35;
                            break;
                        case 37:
                            // End of the chain 40→39→38→37, giving kind 21.
                            if ((0x400000004000l & l) != 0L && kind > 21)
                                kind = 21;
                            break;
                        case 38:
                            if ((0x800000008000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 37;
                            break;
                        case 39:
                            if ((0x20000000200l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 38;
                            break;
                        case 40:
                            if ((0x400000004000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 39;
                            break;
                        case 41:
                            if ((0x20000000200000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 40;
                            break;
                        case 42:
                            if (curChar == 124 && kind > 21)
                                kind = 21;
                            break;
                        case 43:
                            // Shared final state for kind 22. It is reached from 44, 48, 54, 58,
                            // 72, 77 and 92, always through jjCheckNAdd, so it is queued once per
                            // round.
                            if ((0x8000000080000l & l) != 0L && kind > 22)
                                kind = 22;
                            break;
                        case 44:
                            if ((0x200000002000l & l) != 0L)
                                jjCheckNAdd(43);
                            break;
                        case 45:
                            if ((0x2000000020l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 44;
                            break;
                        case 46:
                            if ((0x10000000100000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 45;
                            break;
                        case 47:
                            if ((0x20000000200l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 46;
                            break;
                        case 48:
                            if ((0x1000000010l & l) != 0L)
                                jjCheckNAdd(43);
                            break;
                        case 49:
                            if ((0x400000004000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 48;
                            break;
                        case 50:
                            if ((0x800000008000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 49;
                            break;
                        case 51:
                            if ((0x800000008l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 50;
                            break;
                        case 52:
                            if ((0x7fffffe87fffffel & l) != 0L) {
                                if (kind > 23)
                                    kind = 23;
                                jjCheckNAdd(63);
                            }
                            // Starts the chain 51→50→49→48→43 (kind 22) alongside the kind-23
                            // continuation.
                            if ((0x2000000020l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 51;
                            break;
                        case 53:
                            if ((0x8000000080000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 52;
                            break;
                        case 54:
                            if ((0x4000000040000l & l) != 0L)
                                jjCheckNAdd(43);
                            break;
                        case 55:
                            if ((0x20000000200000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 54;
                            break;
                        case 56:
                            if ((0x800000008000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 55;
                            break;
                        case 57:
                            if ((0x10000000100l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 56;
                            break;
                        case 58:
                            if ((0x80000000800l & l) != 0L)
                                jjCheckNAdd(43);
                            break;
                        case 59:
                            if ((0x2000000020l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 58;
                            break;
                        case 60:
                            if ((0x7fffffe87fffffel & l) != 0L) {
                                if (kind > 23)
                                    kind = 23;
                                jjCheckNAdd(63);
                            }
                            // Starts the chain 59→58→43 (kind 22) alongside the kind-23
                            // continuation.
                            if ((0x2000000020l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 59;
                            break;
                        case 61:
                            if ((0x80000000800000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 60;
                            break;
                        case 62:
                            if ((0x7fffffe87fffffel & l) == 0L)
                                break;
                            if (kind > 23)
                                kind = 23;
                            jjCheckNAdd(63);
                            break;
                        case 63:
                            if ((0x7fffffe87fffffel & l) == 0L)
                                break;
                            if (kind > 23)
                                kind = 23;
                            jjCheckNAdd(63);
                            break;
                        case 65:
                            // Any character from 64 to 127 keeps the quoted run going and
                            // re-queues 65 and 66 through jjnextStates[4..5].
                            jjAddStates(4, 5);
                            break;
                        // Both states extend kind 25 on this mask; only here can state 68, the one
                        // right after '$', advance.
                        case 68:
                        case 69:
                            if ((0x7fffffe87fffffel & l) == 0L)
                                break;
                            if (kind > 25)
                                kind = 25;
                            jjCheckNAdd(69);
                            break;
                        case 71:
                            if ((0x200000002000l & l) != 0L)
                                jjAddStates(2, 3);
                            break;
                        case 72:
                            if ((0x2000000020l & l) != 0L)
                                jjCheckNAdd(43);
                            break;
                        case 73:
                            if ((0x10000000100000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 72;
                            break;
                        case 74:
                            if ((0x20000000200000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 73;
                            break;
                        case 75:
                            if ((0x400000004000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 74;
                            break;
                        case 76:
                            if ((0x20000000200l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 75;
                            break;
                        case 77:
                            if ((0x10000000100l & l) != 0L)
                                jjCheckNAdd(43);
                            break;
                        case 78:
                            if ((0x10000000100000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 77;
                            break;
                        case 79:
                            if ((0x400000004000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 78;
                            break;
                        case 80:
                            if ((0x800000008000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 79;
                            break;
                        case 81:
                            if ((0x1000000010l & l) != 0L)
                                jjAddStates(0, 1);
                            break;
                        case 82:
                            // End of the chain 91→90→…→83→82, giving kind 20.
                            if ((0x400000004000l & l) != 0L && kind > 20)
                                kind = 20;
                            break;
                        case 83:
                            if ((0x800000008000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 82;
                            break;
                        case 84:
                            if ((0x20000000200l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 83;
                            break;
                        case 85:
                            if ((0x10000000100000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 84;
                            break;
                        case 86:
                            if ((0x1000000010000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 85;
                            break;
                        case 87:
                            if ((0x20000000200l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 86;
                            break;
                        case 88:
                            if ((0x4000000040000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 87;
                            break;
                        case 89:
                            if ((0x800000008l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 88;
                            break;
                        case 90:
                            if ((0x8000000080000l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 89;
                            break;
                        case 91:
                            if ((0x2000000020l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 90;
                            break;
                        case 92:
                            if ((0x200000002000000l & l) != 0L)
                                jjCheckNAdd(43);
                            break;
                        case 93:
                            if ((0x200000002l & l) != 0L)
                                jjstateSet[jjnewStateCnt++] = 92;
                            break;
                        default:
                            break;
                    }
                } while (i != startsAt);
            } else {
                // At 128 and above only state 65 reacts, so every other automaton state stops
                // here.
                int i2 = (curChar & 0xff) >> 6;
                long l2 = 1l << (curChar & 077);
                do {
                    switch (jjstateSet[--i]) {
                        case 65:
                            if ((jjbitVec0[i2] & l2) != 0L)
                                jjAddStates(4, 5);
                            break;
                        default:
                            break;
                    }
                } while (i != startsAt);
            }
            // Commits this round's best kind as the match ending at curPos and resets kind for the
            // next round.
            if (kind != 0x7fffffff) {
                jjmatchedKind = kind;
                jjmatchedPos = curPos;
                kind = 0x7fffffff;
            }
            ++curPos;
            // Swaps the halves: i takes the end of the written half, jjnewStateCnt returns to the
            // base of the half just read, and startsAt moves to the other base. Example: the first
            // round reads slot 0 and writes slots 94 and 95, so i = 96, jjnewStateCnt = 0 and
            // startsAt = 94. If no successor was written, i equals the new startsAt and the scan
            // ends.
            if ((i = jjnewStateCnt) == (startsAt = 94 - (jjnewStateCnt = startsAt)))
                return curPos;
            try {
                curChar = SimpleCharStream.readChar();
            } catch (IOException e) {
                // End of input in the middle of a match ends the scan with whatever was committed
                // so far.
                return curPos;
            }
        }
    }

    /**
     * Fixed token images by kind, which must line up with the kinds used in
     * jjMoveStringLiteralDfa0_0. null means the text is taken from the stream, and "" at index 0
     * is the image of the end-of-input token.
     */
    public static final String[] jjstrLiteralImages = {
            "", null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            ";", "(", ")", "[", "]", "."
    };
    /**
     * Only lexical state 0 exists, which is why SwitchTo accepts nothing else.
     */
    public static final String[] lexStateNames = {
            "DEFAULT"
    };
    /**
     * Bit k set means kind k is returned to the caller; kind >> 6 picks the word, so this one word
     * covers kinds 0 to 63. Kinds 0 and 5 to 32 are set and 1 to 4 are clear, so a match of kinds
     * 1 to 4 is dropped and scanning restarts.
     */
    static final long[] jjtoToken = {
            0x1ffffffe1l,
    };
    /**
     * Marks kinds 1 to 4, exactly the kinds left out of jjtoToken.
     */
    static final long[] jjtoSkip = {
            0x1eL,
    };
    /**
     * Also acts as the marker the constructor checks to refuse a second construction.
     */
    protected static SimpleCharStream input_stream;
    /**
     * jjrounds[s] holds the last round in which state s was queued through jjCheckNAdd.
     */
    private static final int[] jjrounds = new int[94];
    /**
     * Two halves of 94 slots, one half read and the other written in each round of jjMoveNfa_0.
     */
    private static final int[] jjstateSet = new int[188];
    /**
     * The character currently being examined, shared by every matching method; each readChar
     * replaces it, so a method must finish with the old value before reading the next one.
     */
    protected static char curChar;

    /**
     * Because all lexer state is static, a second construction throws while input_stream is set;
     * ReInit must be used to install a new stream instead.
     */
    public ParserTokenManager(SimpleCharStream stream) {
        if (input_stream != null)
            throw new TokenMgrError("ERROR: Second call to constructor of static lexer. You must use ReInit() to initialize the static variables.",
                    TokenMgrError.STATIC_LEXER_ERROR);
        input_stream = stream;
    }

    /**
     * Builds as above, then validates and selects the starting lexical state.
     */
    public ParserTokenManager(SimpleCharStream stream, int lexState) {
        this(stream);
        SwitchTo(lexState);
    }

    /**
     * Resets the matcher counters and installs a new stream without the constructor's check;
     * ReInitRounds clears the per-round duplicate marks.
     */
    public static void ReInit(SimpleCharStream stream) {
        jjnewStateCnt = 0;
        jjmatchedPos = 0;
        curLexState = defaultLexState;
        input_stream = stream;
        ReInitRounds();
    }

    /**
     * jjround restarts at Integer.MIN_VALUE + 1 and every entry at MIN_VALUE. The first round
     * increments jjround before any comparison, and it stays above MIN_VALUE until the next reset,
     * so no state looks as if it were already queued.
     */
    private static void ReInitRounds() {
        int i;
        jjround = 0x80000001;
        for (i = 94; i-- > 0; )
            jjrounds[i] = 0x80000000;
    }

    public static void ReInit(SimpleCharStream stream, int lexState) {
        ReInit(stream);
        SwitchTo(lexState);
    }

    /**
     * Only 0 is valid; any other value throws and leaves curLexState unchanged.
     */
    public static void SwitchTo(int lexState) {
        if (lexState >= 1 || lexState < 0)
            throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.",
                    TokenMgrError.INVALID_LEXICAL_STATE);
        else
            curLexState = lexState;
    }

    /**
     * Builds the token for jjmatchedKind, which must be an index into jjstrLiteralImages (0 to
     * 32). The image is the fixed literal when one exists; otherwise it is the stream's current
     * token text. The begin and end positions are copied from the stream.
     */
    protected static Token jjFillToken() {
        Token t;
        final String curTokenImage;
        final int beginLine;
        final int endLine;
        final int beginColumn;
        final int endColumn;
        String im = jjstrLiteralImages[jjmatchedKind];
        curTokenImage = (im == null) ? SimpleCharStream.GetImage() : im;
        beginLine = SimpleCharStream.getBeginLine();
        beginColumn = SimpleCharStream.getBeginColumn();
        endLine = SimpleCharStream.getEndLine();
        endColumn = SimpleCharStream.getEndColumn();
        t = Token.newToken(jjmatchedKind, curTokenImage);
        t.beginLine = beginLine;
        t.endLine = endLine;
        t.beginColumn = beginColumn;
        t.endColumn = endColumn;
        return t;
    }

    static int curLexState = 0;
    static int defaultLexState = 0;
    static int jjnewStateCnt;
    static int jjround;
    static int jjmatchedPos;
    static int jjmatchedKind;

    /**
     * The labelled loop restarts whenever a dropped kind matches or input ends while whitespace is
     * being skipped; every other path returns a token or throws.
     */
    public static Token getNextToken() {
        Token matchedToken;
        int curPos = 0;

        EOFLoop:
        for (; ; ) {
            try {
                curChar = SimpleCharStream.BeginToken();
            } catch (IOException e) {
                // Input already exhausted: kind 0 is returned with the image "" from
                // jjstrLiteralImages[0].
                jjmatchedKind = 0;
                matchedToken = jjFillToken();
                return matchedToken;
            }
            try {
                SimpleCharStream.backup(0);
                // Characters up to 32 whose bit is set in 0x100002600L are skipped, and each is
                // consumed through BeginToken so the token's start moves past it.
                while (curChar <= 32 && (0x100002600L & (1L << curChar)) != 0L)
                    curChar = SimpleCharStream.BeginToken();
            } catch (java.io.IOException e1) {
                // End of input while skipping restarts the loop, where a failing BeginToken yields
                // the kind-0 token.
                continue EOFLoop;
            }
            // Sentinel: if it survives the matchers, no kind matched and a lexical error follows.
            jjmatchedKind = 0x7fffffff;
            jjmatchedPos = 0;
            curPos = jjMoveStringLiteralDfa0_0();
            if (jjmatchedKind != 0x7fffffff) {
                // Returns characters read beyond the match: a match ending at position 2 with
                // curPos 4 backs up 4 - 2 - 1 = 1 character.
                if (jjmatchedPos + 1 < curPos)
                    SimpleCharStream.backup(curPos - jjmatchedPos - 1);
                if ((jjtoToken[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L) {
                    matchedToken = jjFillToken();
                    return matchedToken;
                } else {
                    continue;
                }
            }
            // No match: the error records where the failed token stopped, and one character is
            // peeked to learn whether input ended there.
            int error_line = SimpleCharStream.getEndLine();
            int error_column = SimpleCharStream.getEndColumn();
            String error_after = null;
            boolean EOFSeen = false;
            try {
                SimpleCharStream.readChar();
                SimpleCharStream.backup(1);
            } catch (IOException e1) {
                EOFSeen = true;
                // error_after holds the text read so far only when more than one character was
                // consumed; otherwise it is empty.
                error_after = curPos <= 1 ? "" : SimpleCharStream.GetImage();
                // At end of input, a final newline moves the reported position to column 0 of the
                // next line; any other character moves it one column right.
                if (curChar == '\n' || curChar == '\r') {
                    error_line++;
                    error_column = 0;
                } else
                    error_column++;
            }
            if (!EOFSeen) {
                SimpleCharStream.backup(1);
                error_after = curPos <= 1 ? "" : SimpleCharStream.GetImage();
            }
            throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, TokenMgrError.LEXICAL_ERROR);
        }
    }

    /**
     * Queues a state at most once per round by stamping jjrounds with the current round number.
     */
    private static void jjCheckNAdd(int state) {
        if (jjrounds[state] != jjround) {
            jjstateSet[jjnewStateCnt++] = state;
            jjrounds[state] = jjround;
        }
    }

    /**
     * Pushes jjnextStates[start] through jjnextStates[end], inclusive, without the duplicate
     * check.
     */
    private static void jjAddStates(int start, int end) {
        do {
            jjstateSet[jjnewStateCnt++] = jjnextStates[start];
        } while (start++ != end);
    }

    private static void jjCheckNAddTwoStates(int state1, int state2) {
        jjCheckNAdd(state1);
        jjCheckNAdd(state2);
    }

    /**
     * Pairs read by jjAddStates: (0,1) gives 91 and 93, (2,3) gives 76 and 80, and (4,5) gives 65
     * and 66.
     */
    static final int[] jjnextStates = {
            91, 93, 76, 80, 65, 66,
    };
}
