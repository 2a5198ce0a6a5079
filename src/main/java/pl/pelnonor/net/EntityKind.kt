/*
 * Names the three kinds of entity an EntityInfo snapshot carries.
 */
package pl.pelnonor.net

enum class EntityKind { PLAYER, MONSTER, NPC }
