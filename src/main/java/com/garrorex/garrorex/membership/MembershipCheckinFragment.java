/*
 * Declares an empty Fragment subclass, marked deprecated, with no views or behavior of its own.
 */
package com.garrorex.garrorex.membership;

import androidx.fragment.app.Fragment;

@Deprecated
public class MembershipCheckinFragment extends Fragment {
}
