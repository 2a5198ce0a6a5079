/*
 * Lists the four kinds of objective an Objective can declare.
 */
package pl.pelnonor.quest

enum class ObjectiveType { KILL, COLLECT, TALK, REACH }
