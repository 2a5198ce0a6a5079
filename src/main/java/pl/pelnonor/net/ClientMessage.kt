package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.pelnonor.model.Appearance
import pl.pelnonor.model.CharacterClass
import pl.pelnonor.model.EquipmentSlot
import pl.pelnonor.model.Gender
import pl.pelnonor.model.Skill
import pl.pelnonor.world.Direction

/**
 * Communications between Client and Server.
 */
@Serializable
sealed interface ClientMessage {
    /**
     * "login" is the wire type tag, so renaming the class won't change the format, but editing
     * this string will.
     */
    @Serializable @SerialName("login")
    data class Login(val name: String, val characterClass: CharacterClass) : ClientMessage

    @Serializable @SerialName("register")
    data class Register(val email: String, val password: String) : ClientMessage

    /** Potwierdza adres e-mail kodem. */
    @Serializable
    @SerialName("confirm_email")
    data class ConfirmEmail(val email: String, val code: String) : ClientMessage

    /** Ponowna wysyłka kodu weryfikacyjnego. */
    @Serializable
    @SerialName("resend_code")
    data class ResendCode(val email: String) : ClientMessage

    /** Logowanie istniejącego konta. */
    @Serializable
    @SerialName("sign_in")
    data class SignIn(val email: String, val password: String) : ClientMessage

    /** Resume a session with a previously issued token. */
    @Serializable @SerialName("resume")
    data class Resume(val token: String) : ClientMessage

    /** Sign out of the current session. */
    @Serializable @SerialName("sign_out")
    data object SignOut : ClientMessage

    /** Create a new character in a world. */
    @Serializable @SerialName("create_character")
    data class CreateCharacter(
        val world: String,
        val name: String,
        val characterClass: CharacterClass,
        val gender: Gender = Gender.MALE,
    ) : ClientMessage

    /*
     * Each subclass's SerialName is its tag on the wire; renaming a class keeps the format, changing a
     * SerialName does not.
     */
    /** Join a world with a character name. */
    @Serializable @SerialName("play")
    data class Play(val world: String, val name: String) : ClientMessage

    /** Move in a direction. */
    @Serializable @SerialName("move")
    data class Move(val direction: Direction) : ClientMessage

    /** Attack the target with the given id, which may be null. */
    @Serializable @SerialName("attack")
    data class Attack(val targetId: Int?) : ClientMessage

    /** Talk to an NPC by id. */
    @Serializable
    @SerialName("talk")
    data class Talk(val npcId: Int) : ClientMessage

    /** Accept a quest by id. */
    @Serializable
    @SerialName("accept_quest")
    data class AcceptQuest(val questId: String) : ClientMessage

    /** Turn in a quest by id. */
    @Serializable
    @SerialName("turn_in_quest")
    data class TurnInQuest(val questId: String) : ClientMessage

    /** Equip an item from the player's inventory at index. */
    @Serializable
    @SerialName("equip")
    data class Equip(val inventoryIndex: Int) : ClientMessage

    /*
     * Each SerialName is the type tag sent on the wire; renaming one breaks clients that send it.
     */

    @Serializable
    @SerialName("unequip")
    data class Unequip(val slot: EquipmentSlot) : ClientMessage

    @Serializable
    @SerialName("use_item")
    data class UseItem(val inventoryIndex: Int) : ClientMessage

    @Serializable
    @SerialName("drop_item")
    data class DropItem(val inventoryIndex: Int) : ClientMessage

    /**
     * Has no fields, so only its tag is sent.
     */
    @Serializable
    @SerialName("cast")
    data object CastSpell : ClientMessage

    /*
     * Each SerialName is the message's wire type tag, so renaming one breaks existing senders.
     */

    @Serializable @SerialName("trade")
    data class Trade(val npcId: Int) : ClientMessage

    @Serializable @SerialName("buy")
    data class Buy(
        val npcId: Int, val itemId: String, val count: Int = 1,
    ) : ClientMessage

    @Serializable @SerialName("sell")
    data class Sell(
        val npcId: Int, val inventoryIndex: Int, val count: Int = 1,
    ) : ClientMessage

    /** Gather from the node [nodeId]. */
    @Serializable
    @SerialName("gather")
    data class Gather(val nodeId: Int) : ClientMessage

    /** Start a craft of the recipe [recipeId]. */
    @Serializable
    @SerialName("craft")
    data class Craft(val recipeId: String) : ClientMessage

    /** Open the depot. */
    @Serializable
    @SerialName("open_depot")
    data object OpenDepot : ClientMessage

    /** Deposit [count] of the stack at [inventoryIndex]; [count] defaults to Int.MAX_VALUE. */
    @Serializable
    @SerialName("deposit")
    data class Deposit(val inventoryIndex: Int, val count: Int = Int.MAX_VALUE) : ClientMessage

    // Nested message types of the sealed ClientMessage interface,
    // each a serializable data class with its wire name.

    /**
     * A message without count decodes with count set to Int.MAX_VALUE.
     */
    @Serializable
    @SerialName("withdraw")
    data class Withdraw(val depotIndex: Int, val count: Int = Int.MAX_VALUE) : ClientMessage

    /**
     * A message without index decodes with index null.
     */
    @Serializable
    @SerialName("take_loot")
    data class TakeLoot(val lootId: Int, val index: Int? = null) : ClientMessage

    @Serializable
    @SerialName("upgrade")
    data class Upgrade(val inventoryIndex: Int) : ClientMessage

    /*
     * Wiadomości od klienta do serwera.
     */
    /**
     * Serial names are the type tags on the wire; renaming one stops messages with the old tag
     * decoding.
     */
    @Serializable @SerialName("abandon_quest")
    data class AbandonQuest(val questId: String) : ClientMessage
    /**
     * Chat without a "global" field decodes as local.
     */
    @Serializable @SerialName("chat")
    data class Chat(val text: String, val global: Boolean = false) : ClientMessage
    @Serializable @SerialName("trade_request")
    data class TradeRequest(val playerId: Int) : ClientMessage

    // Wiadomości wysyłane przez klienta do serwera.

    // Odpowiedź na zaproszenie do wymiany.
    @Serializable @SerialName("trade_reply")
    data class TradeReply(val fromId: Int, val accept: Boolean) : ClientMessage

    // Dodanie przedmiotu z plecaka (inventoryIndex) do mojej oferty. count: ile
    // sztuk; nie podane = wszystkie.
    @Serializable @SerialName("trade_offer")
    data class TradeOffer(val inventoryIndex: Int, val count: Int = Int.MAX_VALUE) : ClientMessage

    // Zdjęcie mojego przedmiotu z oferty.
    @Serializable @SerialName("trade_take_back")
    data class TradeTakeBack(val offerIndex: Int) : ClientMessage

    /*
     * Each subtype's SerialName is sent as its type discriminator, so renaming one breaks any client
     * still sending the old name. The data objects carry no other fields.
     */

    /** Set the gold amount you're offering in the trade. */
    @Serializable
    @SerialName("trade_gold")
    data class TradeGold(val amount: Int) : ClientMessage

    /** Click Accept in the trade. */
    @Serializable
    @SerialName("trade_accept")
    data object TradeAccept : ClientMessage

    /** Set your PvP flag. */
    @Serializable
    @SerialName("set_pvp")
    data class SetPvp(val on: Boolean) : ClientMessage

    /** Cancel your trade. */
    @Serializable
    @SerialName("trade_cancel")
    data object TradeCancel : ClientMessage

    /** Change your character's appearance. */
    @Serializable
    @SerialName("set_appearance")
    data class SetAppearance(val appearance: Appearance) : ClientMessage

    /* A message sent client → server. */
    /**
     * Each SerialName is the type tag on the wire, so changing one breaks peers still sending the
     * old value.
     */
    @Serializable @SerialName("buy_cosmetic") data class BuyCosmetic(val key: String) : ClientMessage
    /**
     * Has no fields, so only its type tag is sent.
     */
    @Serializable @SerialName("buy_premium") data object BuyPremium : ClientMessage
    @Serializable @SerialName("teleport") data class Teleport(val mapId: String) : ClientMessage
    @Serializable @SerialName("set_offline_training") data class SetOfflineTraining(val skill: Skill?) : ClientMessage
}
