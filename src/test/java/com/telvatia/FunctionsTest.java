/*
 * Unit tests for the helpers in Functions: the comparator that sortBy returns for each sort type,
 * ties between equal dates, and the package checks made against Robolectric's package manager.
 */
package com.telvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    static Variable app(String label, long size, String installed, String updated) {
        Variable v = new Variable();
        v.setPackagelabel(label);
        v.setPackagesize(size);
        // Every app gets the same time of day, so the date part alone decides the date orders.
        v.setPackageInstalledDate(installed + " 10:00:00");
        v.setPackageUpdateDate(updated + " 10:00:00");
        return v;
    }

    static List<String> sorted(List<Variable> apps, int sortType) {
        // Sorts a copy, so each call starts from the order it was given.
        List<Variable> copy = new ArrayList<>(apps);
        Collections.sort(copy, Functions.sortBy(sortType));
        List<String> labels = new ArrayList<>();
        for (Variable v : copy) {
            labels.add(v.getPackagelabel());
        }
        return labels;
    }

    @Test
    public void eachSortOrder() {
        List<Variable> apps = Arrays.asList(
                app("alpha", 300, "2020-01-01", "2021-03-01"),
                app("Beta", 100, "2020-03-01", "2020-06-01"),
                app("gamma", 200, "2020-02-01", "2021-01-01"));
        // Type 0 sorts by label ignoring case (Beta falls between alpha and gamma), 1 is the
        // reverse, 2 is size smallest first, 3 is largest first, 4 is newest install first (March,
        // February, January) and 5 is latest update first.
        assertEquals(Arrays.asList("alpha", "Beta", "gamma"), sorted(apps, 0));
        assertEquals(Arrays.asList("gamma", "Beta", "alpha"), sorted(apps, 1));
        assertEquals(Arrays.asList("Beta", "gamma", "alpha"), sorted(apps, 2));
        assertEquals(Arrays.asList("alpha", "gamma", "Beta"), sorted(apps, 3));
        assertEquals(Arrays.asList("Beta", "gamma", "alpha"), sorted(apps, 4));
        assertEquals(Arrays.asList("alpha", "gamma", "Beta"), sorted(apps, 5));
        // Any type past 5 gets null rather than a comparator.
        assertNull(Functions.sortBy(6));
    }

    @Test
    public void equalDatesCompareEqualSoASortKeepsTheirOrder() {
        List<Variable> apps = Arrays.asList(
                app("first", 100, "2020-01-01", "2020-01-01"),
                app("second", 100, "2020-01-01", "2020-01-01"),
                app("third", 100, "2020-01-01", "2020-01-01"));
        // Collections.sort is stable, so equal entries keep their input order only if the
        // comparator returns 0 for them.
        assertEquals(Arrays.asList("first", "second", "third"), sorted(apps, 4));
        assertEquals(Arrays.asList("first", "second", "third"), sorted(apps, 5));
    }

    @Test
    public void extractCopiesNothingForAPackageThatIsNotInstalled() throws Exception {
        Host.install("org.sample.chess", "Chess", false, 3000, 0);
        // Another package is installed, yet asking for a missing one returns false and writes no
        // file under either label.
        assertFalse(Functions.letsExtract("org.sample.gone", "Gone", Host.pmContext()));
        assertFalse(new File(Const.savedPath, "Gone.apk").exists());
        assertFalse(new File(Const.savedPath, "Chess.apk").exists());
    }

    @Test
    public void isPackageInstalled() throws Exception {
        Host.install("org.sample.chess", "Chess", false, 3000, 0);
        assertTrue(Functions.isPackageInstalled("org.sample.chess", Host.pmContext()));
        assertFalse(Functions.isPackageInstalled("org.sample.gone", Host.pmContext()));
    }
}
