// Stand-in for the host's JAM archetype of members: what the metas built on it share.
package com.intellij.jam.reflect;

public class JamMemberArchetype {
}
