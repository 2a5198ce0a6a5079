/*
 * Distinguishes two quest categories, STORY and DAILY, carrying no extra data.
 */
package pl.pelnonor.quest

enum class QuestType { STORY, DAILY }
