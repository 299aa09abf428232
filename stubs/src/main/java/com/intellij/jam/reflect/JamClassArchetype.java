// Stand-in for the host's JAM archetype of classes.
package com.intellij.jam.reflect;

public class JamClassArchetype extends JamMemberArchetype {
}
