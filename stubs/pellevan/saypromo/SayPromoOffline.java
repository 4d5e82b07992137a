package pellevan.saypromo;

/** Stand-in for SayPromo's offline part (the maker's other product), as PromoDependencies names it. */
public final class SayPromoOffline {
}
